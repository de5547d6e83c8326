/*
 * Status flag with a list of records; the list starts null.
 */
package torronia.anime.girl.gson;

import java.util.List;

public class GSonMoreList {

    public List<GSonMore> appUnitList;

    public int ok;

    public GSonMoreList () {
        ok = 0;
    }

}
