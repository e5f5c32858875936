package sample;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An INI file of "[section]" and "key=value" lines in UTF-8, held in memory until save(). Other
 * lines, and keys before the first section, are ignored.
 */
public class IniFile {
    private final File file;
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Reads the file. A missing file reads as empty, and a read error is printed and leaves the
     * sections read so far.
     */
    public IniFile(File file) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try {
            Map<String, String> section = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                int equals = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = section(line.substring(1, line.length() - 1).trim());
                } else if (null != section && equals > 0) {
                    section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> section(String name) {
        return sections.computeIfAbsent(name, k -> new LinkedHashMap<String, String>());
    }

    /**
     * @return the value of key in section, or null when either is absent
     */
    public Object get(String section, String key) {
        Map<String, String> values = sections.get(section);
        return null == values ? null : values.get(key);
    }

    /**
     * @return the value of key in section, or defaultValue when either is absent
     */
    public Object get(String section, String key, Object defaultValue) {
        Object value = get(section, key);
        return null == value ? defaultValue : value;
    }

    /**
     * Sets key in section, adding the section when it is new. Nothing is written until save().
     */
    public void set(String section, String key, Object value) {
        section(section).put(key, String.valueOf(value));
    }

    /**
     * Writes every section to the file, creating it, and throws IOException when it can't.
     */
    public void save() throws IOException {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            lines.add("[" + section.getKey() + "]");
            for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                lines.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}
