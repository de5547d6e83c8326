/*
 * Plain data record for one list entry, read and written through its public fields.
 */
package torronia.anime.girl.gson;

public class GSonAnime {

    public int id;

    public String whs2aname;
    public String whs2atitle;

    public int whs2arate;
    public String whs2acategory;

    public String whs2afavorite;
    public int whs2alocked;
    public String whs2acolor;


    /**
     * Strings start empty rather than null.
     */
    public GSonAnime () {
        whs2aname = "";
        whs2atitle = "";

        whs2arate = 0;
        whs2acategory = "";

        whs2afavorite = "";
        whs2alocked = 0;
        whs2acolor = "";
    }
}
