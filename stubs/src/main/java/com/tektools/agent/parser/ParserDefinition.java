// Part of the stand-in for the host framework's parser manager: a parser definition read from the
// resource /parser-definitions.cfg (what to run, and how each output line becomes one record).
package com.tektools.agent.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ParserDefinition {

    private static final String RESOURCE = "/parser-definitions.cfg";

    private static Map<String, ParserDefinition> s_Definitions;

    /** One line form: the first form whose pattern matches a line makes its record. */
    private static final class Form {
        String m_Record;
        String m_Key;
        Pattern m_Pattern;
        String[] m_Fields;
    }

    /** A line parsed into one record: its name, row key and fields in definition order. */
    static final class Record {
        final String m_Name;
        final String m_Key;
        final Map<String, String> m_Fields;

        Record(String name, String key, Map<String, String> fields) {
            m_Name = name;
            m_Key = key;
            m_Fields = fields;
        }
    }

    private final String m_Name;
    private String m_Executable;
    private final Map<String, String> m_Environment = new LinkedHashMap<>();
    private final Set<String> m_Squeezed = new HashSet<>();
    private final TreeMap<Integer, Form> m_Forms = new TreeMap<>();

    private ParserDefinition(String name) {
        m_Name = name;
    }

    String getName() {
        return m_Name;
    }

    String getExecutable() {
        return m_Executable;
    }

    Map<String, String> getEnvironment() {
        return m_Environment;
    }

    Record parse(String line) {
        for (Form form : m_Forms.values()) {
            Matcher m = form.m_Pattern.matcher(line);
            if (m.matches()) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (int i = 0; i < form.m_Fields.length; i++) {
                    String value = m.group(i + 1);
                    if (value != null && m_Squeezed.contains(form.m_Fields[i])) {
                        value = value.trim().replaceAll("\\s+", " ");
                    }
                    fields.put(form.m_Fields[i], value);
                }
                return new Record(form.m_Record, fields.get(form.m_Key), fields);
            }
        }
        return null;
    }

    static synchronized ParserDefinition get(String name) throws ParserNotFoundException {
        if (s_Definitions == null) {
            try (InputStream in = ParserDefinition.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new ParserNotFoundException("resource " + RESOURCE + " not found");
                }
                s_Definitions = read(in);
            } catch (IOException | RuntimeException e) {
                throw new ParserNotFoundException("cannot read " + RESOURCE + ": " + e);
            }
        }
        ParserDefinition def = s_Definitions.get(name);
        if (def == null) {
            throw new ParserNotFoundException("no parser definition named " + name + " in " + RESOURCE);
        }
        return def;
    }

    /** Lines "name.key = value" (blanks around '=' trimmed, no escapes); '#' starts a comment line. */
    private static Map<String, ParserDefinition> read(InputStream in) throws IOException {
        Map<String, ParserDefinition> defs = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            String[] parts = key.split("\\.");
            ParserDefinition def = defs.computeIfAbsent(parts[0], ParserDefinition::new);
            if (parts.length == 2 && parts[1].equals("executable")) {
                def.m_Executable = value;
            } else if (parts.length == 2 && parts[1].equals("env")) {
                int veq = value.indexOf('=');
                def.m_Environment.put(value.substring(0, veq), value.substring(veq + 1));
            } else if (parts.length == 2 && parts[1].equals("squeeze")) {
                def.m_Squeezed.addAll(Arrays.asList(value.split("\\s+")));
            } else if (parts.length == 3) {
                Form form = def.m_Forms.computeIfAbsent(Integer.valueOf(parts[1]), n -> new Form());
                if (parts[2].equals("record")) {
                    form.m_Record = value;
                } else if (parts[2].equals("key")) {
                    form.m_Key = value;
                } else if (parts[2].equals("pattern")) {
                    form.m_Pattern = Pattern.compile(value);
                } else if (parts[2].equals("fields")) {
                    form.m_Fields = value.split("\\s+");
                }
            }
        }
        return defs;
    }
}
