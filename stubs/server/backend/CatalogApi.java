// Backend stand-in: the catalog controllers of the app's backend: Regions, Subject, Education, ArticleType
// and Advertising (/api/<Controller>/<action>), all read from the seed data.
package backend;

import static backend.BackendServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CatalogApi {

    static void register(Map<String, Api> routes) {
        routes.put("/api/Regions/regions", CatalogApi::regions);
        routes.put("/api/Subject/subject", CatalogApi::subject);
        routes.put("/api/Education/education", CatalogApi::education);
        routes.put("/api/ArticleType/articleType", r -> idNames(list("articleTypes"), null));
        routes.put("/api/Advertising/advertising", r -> page(list("ads"), r));
    }

    /** Provinces for provinceId 0 or none, else that province's cities; rows carry Id, itemId and item_id alike. */
    static Object regions(Req r) throws Exception {
        int province = r.i("provinceId", 0);
        JSONArray out = new JSONArray();
        for (JSONObject p : list("regions")) {
            if (province == 0) {
                out.put(region(p.optInt("Id"), p.optString("name")).put("provinceId", p.optInt("Id")));
            } else if (p.optInt("Id") == province) {
                JSONArray cities = p.optJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.optJSONObject(i);
                    out.put(region(c.optInt("Id"), c.optString("name")).put("cityId", c.optInt("Id")).put("provinceId", province));
                }
            }
        }
        return out;
    }

    private static JSONObject region(int id, String name) throws Exception {
        return new JSONObject().put("Id", id).put("itemId", id).put("item_id", id).put("name", name);
    }

    /** Subjects under parent (0 = level 1); all of them when no parent is sent. */
    static Object subject(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : list("subjects"))
            if (!r.p.containsKey("parent") || s.optInt("parent") == r.i("parent", 0)) rows.add(s);
        JSONArray out = idNames(rows, r);
        for (int i = 0; i < out.length(); i++) {
            JSONObject o = out.optJSONObject(i);
            o.put("id", o.optInt("Id")).put("parent", byId("subjects", o.optInt("Id")).optInt("parent"));
        }
        return out;
    }

    static Object education(Req r) throws Exception {
        return idNames(list("educations"), r);
    }

    /** {Id, name} rows, leaving out those whose "provinces" list excludes the request's provinceId. */
    private static JSONArray idNames(List<JSONObject> rows, Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows) {
            JSONArray only = o.optJSONArray("provinces");
            int province = r == null ? 0 : r.i("provinceId", 0);
            if (only != null && province != 0 && !(',' + only.join(",") + ',').contains("," + province + ",")) continue;
            out.put(new JSONObject().put("Id", o.optInt("Id")).put("name", o.optString("name")));
        }
        return out;
    }

    static String provinceName(int id) {
        JSONObject p = byId("regions", id);
        return p == null ? "" : p.optString("name");
    }

    static String cityName(int id) {
        for (JSONObject p : list("regions")) {
            JSONArray cities = p.optJSONArray("cities");
            for (int i = 0; i < cities.length(); i++)
                if (cities.optJSONObject(i).optInt("Id") == id) return cities.optJSONObject(i).optString("name");
        }
        return "";
    }

    static boolean cityOf(int province, int city) {
        JSONObject p = byId("regions", province);
        JSONArray cities = p == null ? new JSONArray() : p.optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) if (cities.optJSONObject(i).optInt("Id") == city) return true;
        return false;
    }

    static String subjectName(int id) {
        JSONObject s = byId("subjects", id);
        return s == null ? "" : s.optString("name");
    }

    static String educationName(int id) {
        JSONObject e = byId("educations", id);
        return e == null ? "" : e.optString("name");
    }
}
