package kpn.soft.dev.kpntunnel.config;

/**
 * One row of the config file list: type is "folder", "parent directory" or the file's kind.
 */
public class ConfigItem
{
    private final String name;
    private final String type;
    private final String path;

    public ConfigItem(String name, String type, String path)
    {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }
}
