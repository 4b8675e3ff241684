package belrovio.wwfmod.filesystem;

/**
 * A named text file stored in a WerewolfDirectory.
 */
public class WerewolfFile {

    private String name;
    private String content;

    public WerewolfFile(String name, String content) {
        this.name = name;
        // A null content is stored as an empty file.
        this.content = content != null ? content : "";
    }

    public String getName()              { return name; }
    public void   setName(String n)      { name = n; }
    public String getContent()           { return content; }
    public void   setContent(String c)   { content = c; }
}
