/*
 * Plain record of three string fields, all null until assigned.
 */
package torronia.anime.girl.gson;

public class GSonMore {

    public String packageName;
    public String title;
    public String describe;

}
