/*
 * Stand-in for the sync server, which can't be had. It answers what MySynchronizationOld (through
 * MyThread) and ScanActivity ask, from its own PostgreSQL database: tables from schema.sql, data
 * from seed.sql, BelroVio tables written and read by the project's own belrovio classes.
 * stubs/server/start.sh runs it; tests start it in-process on a schema of their own.
 */
package syncserver;

import belrovio.BelroVio;
import belrovio.BelroVioTools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class SyncServer {
    public static final String DB_URL = System.getProperty("syncserver.db", "jdbc:postgresql://127.0.0.1:5432/locust");
    public static final String DB_USER = "locust", DB_PASSWORD = "locust";
    /** Folder of schema.sql and seed.sql, relative to the project root */
    public static final String DIR = System.getProperty("syncserver.dir", "stubs/server");

    private final String schema;
    private HttpServer http;

    public SyncServer(String schema) {
        this.schema = schema;
    }

    public Connection connect() throws SQLException {
        return connect(DB_URL + "?currentSchema=" + schema);
    }

    // The driver is called directly: under Robolectric's class loader DriverManager does not see it.
    private static Connection connect(String url) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", DB_USER);
        p.setProperty("password", DB_PASSWORD);
        return new org.postgresql.Driver().connect(url, p);
    }

    /** Drops the schema and loads schema.sql and seed.sql into it afresh */
    public void reset() throws Exception {
        dropSchema();
        try (Connection c = connect(DB_URL); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + schema);
        }
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute(Files.readString(Paths.get(DIR, "schema.sql")));
            st.execute(Files.readString(Paths.get(DIR, "seed.sql")));
        }
    }

    public void dropSchema() throws SQLException {
        try (Connection c = connect(DB_URL); Statement st = c.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> q = new LinkedHashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String p : rawQuery.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] out;
        try (Connection c = connect()) {
            if (path.equals("/get/") && ex.getRequestMethod().equals("GET")) {
                out = getTable(c, q);
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = "Unknown table".getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/get/") && "6".equals(q.get("fn"))) {
                out = postPhoto(c, ex.getRequestHeaders().getFirst("Content-Disposition"), body);
            } else if (path.equals("/get/")) {
                out = postRecord(c, body);
            } else if (path.equals("/asdc/belrovio/")) {
                type = "application/json; charset=utf-8";
                out = postLocations(c, body);
            } else if (path.equals("/asdc/frmlocusthealth/")) {
                type = "application/json; charset=utf-8";
                out = postHealth(c, body);
            } else if (path.equals("/asdc/qrcode/")) {
                type = "application/json; charset=utf-8";
                out = postQRCode(c, body);
            } else {
                status = 404;
                out = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** GET /get/?fn=1&n=TABLE&s=SEQ&l=LIMIT[&days&country_id&android_id]: a BelroVio table, or null */
    private byte[] getTable(Connection c, Map<String, String> q) throws SQLException {
        String n = q.get("n");
        if (n == null || !BelroVioTools.getTableSchema(c, schema, n).containsKey("seq")) return null;
        long s = parseLong(q.get("s"), 0);
        long l = parseLong(q.get("l"), 1000);
        boolean history = q.containsKey("days") && q.containsKey("country_id") && q.containsKey("android_id");
        PreparedStatement ps;
        // The history of a country: treatments of the last days days, and their points, only for a
        // device bound to a terminal of that country.
        String recent = " and d.country_id = CAST(? AS int4) and (CASE WHEN d.date ~ '^[0-9]+$' THEN d.date::bigint"
                + " WHEN d.date ~ '^[0-9]{4}-[0-9]{2}-[0-9]{2}' THEN extract(epoch FROM d.date::timestamp)::bigint ELSE 0 END)"
                + " >= extract(epoch FROM now())::bigint - CAST(? AS bigint) * 86400"
                + " and exists (select 1 from terminals t where t.del = false and t.serial = ? and t.country_id = d.country_id)";
        if (history && n.equals("frmlocustdel")) {
            ps = c.prepareStatement("select d.* from frmlocustdel d where d.seq > ?" + recent + " order by d.seq limit ?");
        } else if (history && n.equals("frmlocustdel_locations")) {
            ps = c.prepareStatement("select p.* from frmlocustdel_locations p join frmlocustdel d on d.uid = p.frmlocustdel_uid"
                    + " where p.seq > ?" + recent + " order by p.seq limit ?");
        } else {
            // n is a table of this schema: it was found in its column list above.
            ps = c.prepareStatement("select * from " + n + " where seq > ? order by seq limit ?");
        }
        int i = 1;
        ps.setLong(i++, s);
        if (history && (n.equals("frmlocustdel") || n.equals("frmlocustdel_locations"))) {
            ps.setString(i++, q.get("country_id"));
            ps.setString(i++, q.get("days"));
            ps.setString(i++, q.get("android_id"));
        }
        ps.setLong(i, l);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (ResultSet rs = ps.executeQuery()) {
            BelroVioTools.getBelroVioFromResultSet(n, 0, rs, os);
        }
        ps.close();
        return os.toByteArray();
    }

    /** POST /get/ with metadata fn 4 (frmlocust) or 5 (frmlocustdel): stored by uid */
    private byte[] postRecord(Connection c, byte[] body) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element m = doc.getDocumentElement();
            String fn = m.getAttribute("fn");
            String table = fn.equals("4") ? "frmlocust" : fn.equals("5") ? "frmlocustdel" : null;
            if (!m.getTagName().equals("metadata") || table == null)
                throw new IllegalArgumentException("Unknown request fn=\"" + fn + "\"");
            Map<String, String> rec = new LinkedHashMap<>();
            for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE) rec.put(n.getNodeName(), n.getTextContent());
            String uid = store(c, table, rec);
            return xml("<metadata fn=\"" + fn + "\"><uid>" + cdata(uid) + "</uid></metadata>");
        } catch (Exception e) {
            return xml("<metadata fn=\"-1\">" + cdata(String.valueOf(e.getMessage())) + "</metadata>");
        }
    }

    /** POST /get/?fn=6: the photo, stored under the file name the Content-Disposition header gives */
    private byte[] postPhoto(Connection c, String disposition, byte[] body) {
        try {
            int i = disposition == null ? -1 : disposition.indexOf("filename=\"");
            if (i < 0) throw new IllegalArgumentException("No file name");
            String name = disposition.substring(i + 10, disposition.indexOf('"', i + 10));
            try (PreparedStatement ps = c.prepareStatement("insert into photos(name, data) values (?, ?)"
                    + " on conflict (name) do update set data = excluded.data")) {
                ps.setString(1, name);
                ps.setBytes(2, body);
                ps.executeUpdate();
            }
            return xml("<metadata fn=\"6\"><name>" + cdata(name) + "</name></metadata>");
        } catch (Exception e) {
            return xml("<metadata fn=\"-1\">" + cdata(String.valueOf(e.getMessage())) + "</metadata>");
        }
    }

    /** POST /asdc/belrovio/: a frmlocustdel_locations table; it replaces the points of its treatments */
    private byte[] postLocations(Connection c, byte[] body) throws SQLException {
        try {
            BelroVio tbl = new BelroVio("", 0);
            if (!tbl.OpenTableH(new ByteArrayInputStream(body)) || !tbl.name.equals("frmlocustdel_locations"))
                throw new IllegalArgumentException("Not a frmlocustdel_locations table");
            List<Map<String, String>> rows = new ArrayList<>();
            Set<String> owners = new LinkedHashSet<>();
            while (tbl.ReadNextRecord()) {
                Map<String, String> rec = new LinkedHashMap<>();
                for (int i = 0; i < tbl.fields.size(); i++)
                    rec.put(tbl.fields.get(i).name, tbl.fields.get(i).isNull() ? null : tbl.fields.get(i).getStrVal());
                rows.add(rec);
                owners.add(rec.get("frmlocustdel_uid"));
            }
            c.setAutoCommit(false);
            try (PreparedStatement ps = c.prepareStatement("delete from frmlocustdel_locations where frmlocustdel_uid = ?")) {
                for (String o : owners) {
                    ps.setString(1, o);
                    ps.executeUpdate();
                }
            }
            for (Map<String, String> rec : rows) insert(c, "frmlocustdel_locations", rec, null);
            c.commit();
            return json(c, "select json_build_object('error_code', 0, 'fn', 'frmlocustdel_locations', 'count', CAST(? AS int4))",
                    String.valueOf(rows.size()));
        } catch (Exception e) {
            if (!c.getAutoCommit()) c.rollback();
            c.setAutoCommit(true);
            return json(c, "select json_build_object('error_code', 1, 'error_message', CAST(? AS text))", String.valueOf(e.getMessage()));
        }
    }

    /** POST /asdc/frmlocusthealth/: the JSON record, stored by uid */
    private byte[] postHealth(Connection c, byte[] body) throws SQLException {
        try {
            String uid = store(c, "frmlocusthealth", jsonFields(c, body));
            return json(c, "select json_build_object('error_code', 0, 'fn', 'frmlocusthealth', 'uid', CAST(? AS text))", uid);
        } catch (Exception e) {
            return json(c, "select json_build_object('error_code', 1, 'error_message', CAST(? AS text))", String.valueOf(e.getMessage()));
        }
    }

    /** POST /asdc/qrcode/: binds the terminal whose QR code was scanned to the device */
    private byte[] postQRCode(Connection c, byte[] body) throws SQLException {
        String error = "select json_build_object('errorCode', CAST(? AS int4), 'errorMessage', CAST(? AS text))";
        Map<String, String> rec;
        try {
            rec = jsonFields(c, body);
        } catch (SQLException e) {
            return json(c, error, "1", e.getMessage());
        }
        String androidId = rec.get("android_id");
        try (PreparedStatement ps = c.prepareStatement("select md5(CAST(? AS text) || '_ASDC') = lower(?)")) {
            ps.setString(1, androidId);
            ps.setString(2, rec.get("secret"));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (androidId == null || !rs.getBoolean(1)) return json(c, error, "2", "Wrong secret");
            }
        }
        try (PreparedStatement ps = c.prepareStatement("update terminals set serial = ? where del = false and qrcode = ? returning id")) {
            ps.setString(1, androidId);
            ps.setString(2, rec.get("qrcode"));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return json(c, error, "3", "Terminal not found");
                return json(c, "select json_build_object('errorCode', 0, 'id', t.id, 'name', t.name, 'country_id', t.country_id,"
                        + " 'country_name', co.name, 'company_id', t.company_id, 'company_name', cm.name) from terminals t"
                        + " left join countries co on co.id = t.country_id left join companies cm on cm.id = t.company_id"
                        + " where t.id = CAST(? AS int4)", rs.getString(1));
            }
        }
    }

    /** Upserts rec into table by uid; keys that are no column of table, and seq, are left out */
    private String store(Connection c, String table, Map<String, String> rec) throws SQLException {
        String uid = rec.get("uid");
        if (uid == null || uid.isEmpty()) throw new IllegalArgumentException("No uid");
        insert(c, table, rec, "uid");
        return uid;
    }

    private void insert(Connection c, String table, Map<String, String> rec, String key) throws SQLException {
        Map<String, String> types = BelroVioTools.getTableSchema(c, schema, table);
        List<String> cols = new ArrayList<>();
        for (String k : rec.keySet())
            if (types.containsKey(k) && !k.equals("seq")) cols.add(k);
        StringBuilder sql = new StringBuilder("insert into " + table + "(" + String.join(", ", cols) + ") values (");
        StringBuilder upd = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            // Names and types come from the table's own column list.
            sql.append(i > 0 ? ", " : "").append("CAST(? AS ").append(types.get(cols.get(i))).append(")");
            upd.append(i > 0 ? ", " : "").append(cols.get(i)).append(" = excluded.").append(cols.get(i));
        }
        sql.append(")");
        if (key != null) sql.append(" on conflict (").append(key).append(") do update set ").append(upd);
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < cols.size(); i++) {
                String v = rec.get(cols.get(i));
                ps.setString(i + 1, v == null || v.isEmpty() ? null : v);
            }
            ps.executeUpdate();
        }
    }

    /** The members of a flat JSON object as text, parsed by PostgreSQL */
    private Map<String, String> jsonFields(Connection c, byte[] body) throws SQLException {
        Map<String, String> rec = new LinkedHashMap<>();
        try (PreparedStatement ps = c.prepareStatement("select key, value from json_each_text(CAST(? AS json))")) {
            ps.setString(1, new String(body, StandardCharsets.UTF_8));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) rec.put(rs.getString(1), rs.getString(2));
            }
        }
        return rec;
    }

    private byte[] json(Connection c, String sql, String... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getString(1).getBytes(StandardCharsets.UTF_8);
            }
        }
    }

    private static byte[] xml(String s) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8);
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Writes res/raw/region_ID for each region: its outline as a BelroVio table of lon, lat, the ring closed */
    public void writeRegions(String dir) throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement(); ResultSet r = st.executeQuery("select id from countriesregions order by id")) {
            while (r.next()) {
                try (PreparedStatement ps = c.prepareStatement("select lon, lat from (select lon, lat, pos from countriesregionspoints where region_id = ?"
                        + " union all (select lon, lat, 2147483647 from countriesregionspoints where region_id = ? order by pos limit 1)) p order by pos")) {
                    ps.setInt(1, r.getInt(1));
                    ps.setInt(2, r.getInt(1));
                    try (ResultSet rs = ps.executeQuery(); FileOutputStream os = new FileOutputStream(Paths.get(dir, "region_" + r.getInt(1)).toFile())) {
                        BelroVioTools.getBelroVioFromResultSet("region_" + r.getInt(1), r.getInt(1), rs, os);
                    }
                }
            }
        }
    }

    /** [PORT] [--reset], or: regions DIR */
    public static void main(String[] args) throws Exception {
        SyncServer server = new SyncServer("locust");
        boolean loaded;
        try (Connection c = server.connect()) {
            loaded = BelroVioTools.getTableSchema(c, "locust", "borns").containsKey("seq");
        }
        if (!loaded || List.of(args).contains("--reset")) server.reset();
        if (args.length > 1 && args[0].equals("regions")) {
            server.writeRegions(args[1]);
            return;
        }
        int port = args.length > 0 && !args[0].startsWith("-") ? Integer.parseInt(args[0]) : 8080;
        server.start(port);
        System.out.println("Stand-in sync server on http://127.0.0.1:" + server.getPort() + " (Ctrl-C stops it)");
    }
}
