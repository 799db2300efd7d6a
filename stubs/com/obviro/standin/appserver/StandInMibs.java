// Stand-in for the application server's MIB compiler: reads the modules of a MIB file, their notifications and objects.
package com.obviro.standin.appserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads SMIv1 and SMIv2 MIB modules: each definition that is given an object identifier
 * (OBJECT IDENTIFIER, MODULE-IDENTITY, OBJECT-IDENTITY, OBJECT-TYPE, NOTIFICATION-TYPE, TRAP-TYPE,
 * groups and compliances), with its SYNTAX (and named numbers), access, STATUS, DESCRIPTION, INDEX
 * and OBJECTS (VARIABLES) clauses and its text, and each TEXTUAL-CONVENTION. Identifiers resolve to
 * numeric object identifiers through the well-known roots, the module itself and the modules read
 * before (kept in this instance). A TRAP-TYPE gets the identifier of its enterprise, 0 and its
 * number. A syntax resolves to its base type through the textual conventions of the module and of
 * the modules read before.
 */
public class StandInMibs
{
    /** One definition of a module. */
    public static final class Definition
    {
        public String name;
        public String macro;
        public String syntax;
        public String description;
        public String access;
        public String status;
        public List<String> objects = new ArrayList<String>();
        /** The objects of the INDEX clause (of a table's entry). */
        public List<String> index = new ArrayList<String>();
        /** The named numbers of the syntax (INTEGER { up(1), down(2) }), name to number. */
        public Map<String, String> values = new LinkedHashMap<String, String>();
        /** The syntax through the textual conventions known when it was read, else the syntax. */
        public String baseSyntax;
        /** The identifier as written: parent name and sub-identifiers, or enterprise and number. */
        List<String> value = new ArrayList<String>();
        public String oid;
        public String text;
    }

    /** One module of a file. */
    public static final class Module
    {
        public String name;
        public String text;
        public final Date readAt = new Date();
        public final Map<String, Definition> definitions = new LinkedHashMap<String, Definition>();
        /** Its TEXTUAL-CONVENTIONs by name; they have no identifier. */
        public final Map<String, Definition> conventions = new LinkedHashMap<String, Definition>();

        public List<Definition> notifications()
        {
            List<Definition> list = new ArrayList<Definition>();
            for (Definition d : definitions.values())
            {
                if ("NOTIFICATION-TYPE".equals(d.macro) || "TRAP-TYPE".equals(d.macro))
                    list.add(d);
            }
            return list;
        }

        public List<Definition> objects()
        {
            List<Definition> list = new ArrayList<Definition>();
            for (Definition d : definitions.values())
            {
                if ("OBJECT-TYPE".equals(d.macro))
                    list.add(d);
            }
            return list;
        }
    }

    static final String[][] ROOTS = {
        { "ccitt", "0" }, { "iso", "1" }, { "joint-iso-ccitt", "2" }, { "org", "1.3" }, { "dod", "1.3.6" },
        { "internet", "1.3.6.1" }, { "directory", "1.3.6.1.1" }, { "mgmt", "1.3.6.1.2" }, { "mib-2", "1.3.6.1.2.1" },
        { "system", "1.3.6.1.2.1.1" }, { "interfaces", "1.3.6.1.2.1.2" }, { "ip", "1.3.6.1.2.1.4" },
        { "snmp", "1.3.6.1.2.1.11" }, { "transmission", "1.3.6.1.2.1.10" }, { "experimental", "1.3.6.1.3" },
        { "private", "1.3.6.1.4" }, { "enterprises", "1.3.6.1.4.1" }, { "security", "1.3.6.1.5" },
        { "snmpV2", "1.3.6.1.6" }, { "snmpDomains", "1.3.6.1.6.1" }, { "snmpProxys", "1.3.6.1.6.2" },
        { "snmpModules", "1.3.6.1.6.3" }, { "snmpMIB", "1.3.6.1.6.3.1" }, { "snmpMIBObjects", "1.3.6.1.6.3.1.1" },
        { "snmpTraps", "1.3.6.1.6.3.1.1.5" }, { "zeroDotZero", "0.0" } };

    private static final String[] MACROS = { "OBJECT-TYPE", "NOTIFICATION-TYPE", "TRAP-TYPE", "MODULE-IDENTITY",
        "OBJECT-IDENTITY", "OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE", "AGENT-CAPABILITIES" };

    private static final String[] CLAUSES = { "SYNTAX", "UNITS", "MAX-ACCESS", "ACCESS", "STATUS", "DESCRIPTION",
        "REFERENCE", "INDEX", "AUGMENTS", "DEFVAL", "OBJECTS", "VARIABLES", "ENTERPRISE", "LAST-UPDATED",
        "ORGANIZATION", "CONTACT-INFO", "REVISION", "MODULE", "MANDATORY-GROUPS", "GROUP", "OBJECT",
        "NOTIFICATIONS", "PRODUCT-RELEASE", "SUPPORTS", "INCLUDES", "VARIATION", "CREATION-REQUIRES", "::=" };

    /** Object identifiers by name, of the roots and of every module read. */
    private final Map<String, String> known = new HashMap<String, String>();
    /** Base syntaxes by textual convention, of every module read. */
    private final Map<String, String> knownSyntax = new HashMap<String, String>();

    public StandInMibs()
    {
        for (String[] root : ROOTS)
            known.put(root[0], root[1]);
    }

    /**
     * The modules of the text, their identifiers resolved.
     * 
     * @throws IllegalArgumentException when the text holds no module, or names an identifier that
     *         neither it nor a module read before defines
     */
    public synchronized List<Module> read(String text)
    {
        List<Token> tokens = tokenize(text);
        List<Module> modules = new ArrayList<Module>();
        for (int i = 0; i + 1 < tokens.size(); i++)
        {
            if ("DEFINITIONS".equals(tokens.get(i + 1).text) && tokens.get(i).isWord())
            {
                Module m = new Module();
                m.name = tokens.get(i).text;
                int start = tokens.get(i).start;
                i = readModule(text, tokens, i + 2, m);
                m.text = text.substring(start, i < tokens.size() ? tokens.get(i).end : text.length());
                modules.add(m);
            }
        }
        if (modules.isEmpty())
            throw new IllegalArgumentException("The file holds no MIB module (no \"<name> DEFINITIONS ::= BEGIN\")");
        Map<String, String> resolved = new HashMap<String, String>(known);
        List<String> unresolved = new ArrayList<String>();
        for (Module m : modules)
        {
            for (Definition d : m.definitions.values())
            {
                d.oid = resolve(d, m, modules, resolved, new ArrayList<String>());
                if (d.oid == null)
                    unresolved.add(m.name + "::" + d.name);
            }
        }
        if (!unresolved.isEmpty())
            throw new IllegalArgumentException("These definitions name identifiers that are not defined in the file or"
                + " in a MIB loaded before (load the MIBs they import first): " + unresolved);
        known.putAll(resolved);
        Map<String, String> syntaxes = new HashMap<String, String>(knownSyntax);
        for (Module m : modules)
        {
            for (Definition c : m.conventions.values())
                syntaxes.put(c.name, c.syntax);
        }
        for (Module m : modules)
        {
            for (Definition c : m.conventions.values())
                knownSyntax.put(c.name, c.baseSyntax = base(c.syntax, syntaxes));
            for (Definition d : m.definitions.values())
                d.baseSyntax = base(d.syntax, syntaxes);
        }
        return modules;
    }

    /**
     * The syntax through the textual conventions; the SMI's Integer32 is the INTEGER type (its
     * other named types, Counter32 and the like, are types of their own).
     */
    private static String base(String syntax, Map<String, String> syntaxes)
    {
        for (int n = 0; syntax != null && syntaxes.containsKey(syntax) && n < syntaxes.size(); n++)
            syntax = syntaxes.get(syntax);
        return "Integer32".equals(syntax) ? "INTEGER" : syntax;
    }

    private static String resolve(Definition d, Module m, List<Module> modules, Map<String, String> resolved,
        List<String> path)
    {
        if (d.oid != null)
            return d.oid;
        if (path.contains(d.name) || d.value.isEmpty())
            return null;
        path.add(d.name);
        StringBuilder oid = new StringBuilder();
        List<String> parts = d.value;
        for (int i = 0; i < parts.size(); i++)
        {
            String part = parts.get(i);
            if (i == 0 && !isNumber(part))
            {
                String parent = lookup(part, m, modules, resolved, path);
                if (parent == null)
                    return null;
                oid.append(parent);
            }
            else
            {
                if (oid.length() > 0)
                    oid.append('.');
                oid.append(part);
            }
        }
        if ("TRAP-TYPE".equals(d.macro) && parts.size() == 2)
        {
            // ENTERPRISE e ... ::= n names e.0.n
            int dot = oid.lastIndexOf(".");
            oid.insert(dot, ".0");
        }
        d.oid = oid.toString();
        resolved.put(d.name, d.oid);
        return d.oid;
    }

    private static String lookup(String name, Module m, List<Module> modules, Map<String, String> resolved,
        List<String> path)
    {
        Definition own = m.definitions.get(name);
        if (own != null)
            return resolve(own, m, modules, resolved, path);
        for (Module other : modules)
        {
            Definition d = other.definitions.get(name);
            if (d != null)
                return resolve(d, other, modules, resolved, path);
        }
        return resolved.get(name);
    }

    /**
     * Reads the definitions up to the module's END.
     * 
     * @return the index of its END
     */
    private static int readModule(String text, List<Token> tokens, int i, Module m)
    {
        for (; i < tokens.size(); i++)
        {
            Token t = tokens.get(i);
            if ("MACRO".equals(t.text))
            {
                // a macro's definition (TEXTUAL-CONVENTION MACRO ::= BEGIN ... END) does not end the module
                while (i < tokens.size() && !"END".equals(tokens.get(i).text))
                    i++;
                continue;
            }
            if ("END".equals(t.text))
                return i;
            if ("IMPORTS".equals(t.text))
            {
                while (i < tokens.size() && !";".equals(tokens.get(i).text))
                    i++;
                continue;
            }
            if (t.isWord() && i + 2 < tokens.size() && "::=".equals(tokens.get(i + 1).text)
                && "TEXTUAL-CONVENTION".equals(tokens.get(i + 2).text))
            {
                Definition c = new Definition();
                c.name = t.text;
                c.macro = "TEXTUAL-CONVENTION";
                int end = readDefinition(tokens, i + 3, c);
                if (end < 0)
                    continue;
                c.text = text.substring(t.start, tokens.get(end).end).trim();
                m.conventions.put(c.name, c);
                i = end;
                continue;
            }
            if (!t.isWord() || !Character.isLowerCase(t.text.charAt(0)) || i + 1 >= tokens.size())
                continue;
            String next = tokens.get(i + 1).text;
            String macro = null;
            int body = i + 2;
            if ("OBJECT".equals(next) && i + 2 < tokens.size() && "IDENTIFIER".equals(tokens.get(i + 2).text))
            {
                macro = "OBJECT IDENTIFIER";
                body = i + 3;
            }
            else
            {
                for (String candidate : MACROS)
                {
                    if (candidate.equals(next))
                        macro = candidate;
                }
            }
            if (macro == null)
                continue;
            Definition d = new Definition();
            d.name = t.text;
            d.macro = macro;
            int end = readDefinition(tokens, body, d);
            if (end < 0)
                continue;
            d.text = text.substring(t.start, tokens.get(end).end).trim();
            m.definitions.put(d.name, d);
            i = end;
        }
        return i;
    }

    /**
     * Reads the clauses and the value of a definition.
     * 
     * @return the index of its last token, or -1 when it has no value
     */
    private static int readDefinition(List<Token> tokens, int i, Definition d)
    {
        String enterprise = null;
        for (; i < tokens.size(); i++)
        {
            String t = tokens.get(i).text;
            if ("::=".equals(t))
            {
                if (i + 1 >= tokens.size())
                    return -1;
                if ("TRAP-TYPE".equals(d.macro))
                {
                    if (enterprise == null || !isNumber(tokens.get(i + 1).text))
                        return -1;
                    d.value.add(enterprise);
                    d.value.add(tokens.get(i + 1).text);
                    return i + 1;
                }
                if (!"{".equals(tokens.get(i + 1).text))
                    return -1;
                int j = i + 2;
                for (; j < tokens.size() && !"}".equals(tokens.get(j).text); j++)
                {
                    String part = tokens.get(j).text;
                    // name(number) gives the number
                    if (j + 3 < tokens.size() && "(".equals(tokens.get(j + 1).text) && ")".equals(tokens.get(j + 3).text))
                    {
                        part = tokens.get(j + 2).text;
                        j += 3;
                    }
                    d.value.add(part);
                }
                return j;
            }
            if ("SYNTAX".equals(t) && d.syntax == null)
            {
                StringBuilder sb = new StringBuilder();
                int j = i + 1;
                for (; j < tokens.size() && !isClause(tokens.get(j).text); j++)
                {
                    // a type's words begin in upper case: a value's name or the next assignment's ends it
                    if ("{".equals(tokens.get(j).text) || "(".equals(tokens.get(j).text)
                        || tokens.get(j).isWord() && Character.isLowerCase(tokens.get(j).text.charAt(0))
                        || j + 1 < tokens.size() && "::=".equals(tokens.get(j + 1).text))
                        break;
                    sb.append(sb.length() > 0 ? " " : "").append(tokens.get(j).text);
                }
                d.syntax = sb.toString();
                int end = j;
                for (; end < tokens.size() && ("{".equals(tokens.get(end).text) || "(".equals(tokens.get(end).text));
                    end = after(tokens, end))
                {
                    for (int k = end + 1; k + 3 < tokens.size() && "{".equals(tokens.get(end).text)
                        && !"}".equals(tokens.get(k).text); k++)
                    {
                        if ("(".equals(tokens.get(k + 1).text) && ")".equals(tokens.get(k + 3).text))
                            d.values.put(tokens.get(k).text, tokens.get(k + 2).text);
                    }
                }
                // a textual convention ends with its syntax
                if ("TEXTUAL-CONVENTION".equals(d.macro))
                    return end - 1;
            }
            else if (("MAX-ACCESS".equals(t) || "ACCESS".equals(t)) && d.access == null && i + 1 < tokens.size())
                d.access = tokens.get(++i).text;
            else if ("STATUS".equals(t) && d.status == null && i + 1 < tokens.size())
                d.status = tokens.get(++i).text;
            else if ("DESCRIPTION".equals(t) && i + 1 < tokens.size() && tokens.get(i + 1).isString())
            {
                d.description = tokens.get(i + 1).text.replaceAll("\\s+", " ").trim();
                i++;
            }
            else if (("OBJECTS".equals(t) || "VARIABLES".equals(t) || "INDEX".equals(t)) && i + 1 < tokens.size()
                && "{".equals(tokens.get(i + 1).text))
            {
                int j = i + 2;
                for (; j < tokens.size() && !"}".equals(tokens.get(j).text); j++)
                {
                    if (tokens.get(j).isWord() && !"IMPLIED".equals(tokens.get(j).text))
                        ("INDEX".equals(t) ? d.index : d.objects).add(tokens.get(j).text);
                }
                i = j;
            }
            else if ("ENTERPRISE".equals(t) && i + 1 < tokens.size())
            {
                enterprise = tokens.get(i + 1).text;
                i++;
            }
        }
        return -1;
    }

    /**
     * The index after the group that opens at i (braces or parentheses, nested).
     */
    private static int after(List<Token> tokens, int i)
    {
        int depth = 0;
        for (; i < tokens.size(); i++)
        {
            String t = tokens.get(i).text;
            if ("{".equals(t) || "(".equals(t))
                depth++;
            else if (("}".equals(t) || ")".equals(t)) && --depth == 0)
                return i + 1;
        }
        return i;
    }

    private static boolean isClause(String t)
    {
        return Arrays.asList(CLAUSES).contains(t);
    }

    private static boolean isNumber(String s)
    {
        return s.matches("\\d+");
    }

    private static final class Token
    {
        final String text;
        final int start;
        final int end;
        final boolean string;

        Token(String text, int start, int end, boolean string)
        {
            this.text = text;
            this.start = start;
            this.end = end;
            this.string = string;
        }

        boolean isString()
        {
            return string;
        }

        boolean isWord()
        {
            return !string && text.length() > 0 && Character.isLetter(text.charAt(0));
        }
    }

    /**
     * Words (letters, digits, hyphens), numbers, quoted strings (their text without the quotes),
     * "::=", ".." and single symbols; comments (from "--" to the next "--" or the line's end) are
     * left out.
     */
    private static List<Token> tokenize(String s)
    {
        List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        int n = s.length();
        while (i < n)
        {
            char c = s.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-')
            {
                int j = i + 2;
                while (j < n && s.charAt(j) != '\n' && !(s.charAt(j) == '-' && j + 1 < n && s.charAt(j + 1) == '-'))
                    j++;
                i = j < n && s.charAt(j) == '-' ? j + 2 : j;
            }
            else if (c == '"')
            {
                int j = s.indexOf('"', i + 1);
                if (j < 0)
                    j = n;
                tokens.add(new Token(s.substring(i + 1, j), i, Math.min(j + 1, n), true));
                i = j + 1;
            }
            else if (Character.isLetterOrDigit(c))
            {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || (s.charAt(j) == '-' && j + 1 < n
                    && s.charAt(j + 1) != '-' && Character.isLetterOrDigit(s.charAt(j + 1)))))
                    j++;
                tokens.add(new Token(s.substring(i, j), i, j, false));
                i = j;
            }
            else if (s.startsWith("::=", i))
            {
                tokens.add(new Token("::=", i, i + 3, false));
                i += 3;
            }
            else if (s.startsWith("..", i))
            {
                tokens.add(new Token("..", i, i + 2, false));
                i += 2;
            }
            else
            {
                tokens.add(new Token(String.valueOf(c), i, i + 1, false));
                i++;
            }
        }
        return tokens;
    }
}
