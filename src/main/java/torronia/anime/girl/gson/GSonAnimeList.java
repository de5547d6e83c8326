/*
 * Status flag plus a list of entries; the list starts null.
 */
package torronia.anime.girl.gson;

import java.util.List;

public class GSonAnimeList {

    public int ok;
    public List<GSonAnime> wallPsList;

    public GSonAnimeList () {
        ok = 0;
    }
}
