/*
 * Stand-in for the real database server, which these machines lack. It is used by
 * the driver's tests, its README and its example. It stores nothing: it answers
 * only two statements (an object name lookup by id and a type descriptor lookup)
 * from a plain-text catalog file, and rejects every other statement with an error.
 *
 * Run: java stubs/StandInServer.java [port] [catalog]   (defaults 5236, stubs/catalog.txt)
 * It binds to the loopback address only; port 0 picks a free port. Once bound it
 * prints one line "LISTENING <port>" to stdout, then serves each connection on its
 * own thread until the client closes it.
 *
 * Wire format (little-endian): every message is a frame, a 4-byte body length then
 * the body. Handshake (server to client): short encLen, encoding name, short zone
 * offset in minutes. Request: short sqlLen, SQL (UTF-8), short paramCount, then per
 * parameter short index, short kind and by kind: 1 = int, 2 = short len + UTF-8,
 * 3 = OUT with int sqlType. Response: short status; 0 = ok with short outCount and
 * per value short index, int len, bytes; 1 = error with short msgLen, UTF-8 message.
 */

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Loads the catalog once at startup into static maps (names by id, schemas, package-to-schema
 * links and type definitions keyed by upper-cased name), and checks every type only after all
 * lines are read, so a member may name a type defined on a later line. Each connection thread then
 * reads one frame at a time and writes one reply frame per request, built by answer. The maps are
 * filled before the accept loop starts and are only read afterwards, so the threads share them
 * without locking. A type descriptor is written depth-first, with each named member type nested in
 * place of its name.
 */
public class StandInServer {
    static final String SQL_NAME = "SELECT NAME INTO ? FROM SYS.SYSOBJECTS WHERE ID=?";
    static final String SQL_DESCRIBE = "BEGIN ? = SF_DESCRIBE_TYPE(?); END;";
    static final int ARRAY = 117, OBJECT = 119, RECORD = 121, SARRAY = 122;
    static final int KIND_INT = 1, KIND_STRING = 2, KIND_OUT = 3;
    static final int MAX_FRAME = 16 << 20;

    static final Map<Integer, String> namesById = new HashMap<Integer, String>();
    static final Map<Integer, String> schemas = new HashMap<Integer, String>();
    static final Map<Integer, Integer> packageSchemas = new HashMap<Integer, Integer>();
    static final Map<String, TypeDef> types = new LinkedHashMap<String, TypeDef>();

    static class TypeDef {
        int line, dType, schemaId, packageId, objectId, version, length;
        String name;
        List<String> members = new ArrayList<String>();
    }

    static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        Failure(String message) { super(message); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5236;
        String catalog = args.length > 1 ? args[1] : "stubs/catalog.txt";
        try {
            loadCatalog(catalog);
        } catch (Failure e) {
            System.err.println("catalog " + catalog + ": " + e.getMessage());
            System.exit(1);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("LISTENING " + server.getLocalPort());
        System.out.flush();
        while (true) {
            final Socket socket = server.accept();
            new Thread(new Runnable() {
                public void run() { serve(socket); }
            }).start();
        }
    }

    // ---- catalog ----

    static void loadCatalog(String path) throws Failure {
        List<String> lines;
        try {
            lines = java.nio.file.Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Failure("cannot read: " + e);
        }
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            int hash = text.indexOf('#');
            String[] t = (hash < 0 ? text : text.substring(0, hash)).trim().split("\\s+");
            if (t[0].isEmpty()) continue;
            try {
                parseLine(t, i + 1);
            } catch (RuntimeException e) {
                throw new Failure("malformed line " + (i + 1) + " (" + e.getMessage() + "): " + text);
            }
        }
        for (TypeDef def : types.values()) {
            try {
                checkType(def);
            } catch (RuntimeException e) {
                throw new Failure("malformed line " + def.line + " (" + e.getMessage() + "): "
                        + lines.get(def.line - 1));
            }
        }
    }

    static void parseLine(String[] t, int line) {
        String kind = t[0].toLowerCase(Locale.ROOT);
        if (kind.equals("schema")) {
            require(t.length == 3, "expected: schema <id> <name>");
            int id = id(t[1]);
            schemas.put(id, t[2]);
            addName(id, t[2]);
        } else if (kind.equals("package")) {
            require(t.length == 4, "expected: package <id> <name> <schema id>");
            int id = id(t[1]);
            packageSchemas.put(id, id(t[3]));
            addName(id, t[2]);
        } else {
            TypeDef def = new TypeDef();
            def.dType = kind.equals("object") ? OBJECT : kind.equals("record") ? RECORD
                    : kind.equals("array") ? ARRAY : kind.equals("sarray") ? SARRAY : -1;
            require(def.dType > 0, "unknown kind " + t[0]);
            int colon = def.dType == SARRAY ? 7 : 6;
            require(t.length > colon && t[colon].equals(":"), "':' expected after the "
                    + (def.dType == SARRAY ? "static length" : "version"));
            def.line = line;
            def.name = t[1];
            def.schemaId = id(t[2]);
            def.packageId = Integer.parseInt(t[3]);
            def.objectId = id(t[4]);
            def.version = Integer.parseInt(t[5]);
            def.length = def.dType == SARRAY ? Integer.parseInt(t[6]) : 0;
            def.members.addAll(Arrays.asList(t).subList(colon + 1, t.length));
            require(!types.containsKey(key(def.name)), "duplicate type " + def.name);
            types.put(key(def.name), def);
            addName(def.objectId, def.name);
        }
    }

    static void checkType(TypeDef def) {
        require(schemas.containsKey(def.schemaId), "unknown schema id " + def.schemaId);
        if (def.packageId != 0) {
            Integer packageSchema = packageSchemas.get(def.packageId);
            require(packageSchema != null, "unknown package id " + def.packageId);
            require(packageSchema == def.schemaId, "package " + def.packageId
                    + " is not in schema " + def.schemaId);
        }
        boolean array = def.dType == ARRAY || def.dType == SARRAY;
        require(!array || def.members.size() == 1, "an array has exactly one member");
        require(def.dType != SARRAY || def.length > 0, "static length must be positive");
        for (String member : def.members) {
            if (member.indexOf('/') < 0) {
                require(types.containsKey(key(member)), "unknown member type " + member);
                continue;
            }
            String[] p = member.split("/");
            require(p.length == 3, "member " + member + " is not <dType>/<prec>/<scale>");
            int dType = Integer.parseInt(p[0]);
            Integer.parseInt(p[1]);
            Integer.parseInt(p[2]);
            require(dType != ARRAY && dType != OBJECT && dType != RECORD && dType != SARRAY,
                    "member " + member + " uses a composite dType; name the type instead");
        }
    }

    static int id(String s) {
        int id = Integer.parseInt(s);
        require(id > 0 && id != 4, "id " + id + " not allowed (must be positive and not 4)");
        return id;
    }

    static void addName(int id, String name) {
        require(!namesById.containsKey(id), "duplicate id " + id);
        namesById.put(id, name);
    }

    static void require(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }

    static String key(String name) {
        return name.toUpperCase(Locale.ROOT);
    }

    // ---- connections ----

    static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Out hello = new Out();
            hello.str("UTF-8");
            hello.i16(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
            hello.sendTo(out);
            byte[] head = new byte[4];
            while (true) {
                try {
                    in.readFully(head);
                } catch (EOFException e) {
                    return;
                }
                int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (len < 0 || len > MAX_FRAME) return;
                byte[] body = new byte[len];
                in.readFully(body);
                answer(ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)).sendTo(out);
            }
        } catch (IOException e) {
            // the client went away; nothing to do
        } finally {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    static Out answer(ByteBuffer req) {
        Out res = new Out();
        try {
            String sql;
            Map<Integer, Object> params = new HashMap<Integer, Object>();
            try {
                sql = readStr(req);
                int count = req.getShort();
                for (int i = 0; i < count; i++) {
                    int index = req.getShort(), kind = req.getShort();
                    if (kind == KIND_INT) params.put(index, req.getInt());
                    else if (kind == KIND_STRING) params.put(index, readStr(req));
                    else if (kind == KIND_OUT) params.put(index, new int[] { req.getInt() });
                    else throw new Failure("unknown parameter kind " + kind + " at index " + index);
                }
            } catch (RuntimeException e) {
                throw new Failure("malformed request");
            }
            // Statements are recognised only by their exact text, after runs of whitespace are
            // collapsed to one space and the text is upper-cased. A real SQL server parses the
            // statement instead. So an equivalent form such as ID = ? with spaces around the
            // equals sign is rejected here as unsupported, although a real server would accept it.
            String norm = key(sql.replaceAll("\\s+", " ").trim());
            byte[] value;
            if (norm.equals(SQL_NAME)) {
                int id = (Integer) param(params, 2, Integer.class, "an IN int");
                String name = namesById.get(id);
                if (name == null) throw new Failure("no data found for ID=" + id);
                value = name.getBytes(StandardCharsets.UTF_8);
            } else if (norm.equals(SQL_DESCRIBE)) {
                String name = (String) param(params, 2, String.class, "an IN string");
                TypeDef def = findType(name.trim());
                if (def == null) throw new Failure("type " + name + " not found");
                Out desc = new Out();
                writeType(desc, def, new HashSet<String>());
                value = desc.toByteArray();
            } else {
                throw new Failure("unsupported statement: " + sql);
            }
            param(params, 1, int[].class, "an OUT parameter");
            res.i16(0);
            res.i16(1);
            res.i16(1);
            res.i32(value.length);
            res.write(value, 0, value.length);
        } catch (Failure e) {
            res.reset();
            res.i16(1);
            res.str(e.getMessage());
        }
        return res;
    }

    static Object param(Map<Integer, Object> params, int index, Class<?> type, String what)
            throws Failure {
        Object value = params.get(index);
        if (value == null) throw new Failure("missing parameter " + index);
        if (!type.isInstance(value)) throw new Failure("parameter " + index + " must be " + what);
        return value;
    }

    static TypeDef findType(String name) {
        int dot = name.indexOf('.');
        TypeDef def = types.get(key(dot < 0 ? name : name.substring(dot + 1)));
        if (def == null || dot < 0) return def;
        String qualifier = name.substring(0, dot);
        if (qualifier.equalsIgnoreCase(schemas.get(def.schemaId))) return def;
        if (def.packageId != 0 && qualifier.equalsIgnoreCase(namesById.get(def.packageId))) return def;
        return null;
    }

    static void writeType(Out out, TypeDef def, Set<String> path) throws Failure {
        if (!path.add(key(def.name))) throw new Failure("type " + def.name + " contains itself");
        out.i32(def.dType);
        out.str(def.name);
        out.i32(def.schemaId);
        out.i32(def.packageId);
        out.i32(def.objectId);
        out.i32(def.version);
        if (def.dType == ARRAY || def.dType == SARRAY) out.i32(def.length);
        else out.i16(def.members.size());
        for (String member : def.members) {
            if (member.indexOf('/') < 0) {
                writeType(out, types.get(key(member)), path);
            } else {
                for (String part : member.split("/")) out.i32(Integer.parseInt(part));
            }
        }
        path.remove(key(def.name));
    }

    static String readStr(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getShort() & 0xFFFF];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A frame body under construction, little-endian. */
    static class Out extends ByteArrayOutputStream {
        void i16(int v) { write(v); write(v >> 8); }
        void i32(int v) { i16(v); i16(v >> 16); }
        void str(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            int len = Math.min(bytes.length, 0xFFFF);
            i16(len);
            write(bytes, 0, len);
        }
        void sendTo(OutputStream out) throws IOException {
            Out frame = new Out();
            frame.i32(size());
            out.write(frame.toByteArray());
            writeTo(out);
            out.flush();
        }
    }
}
