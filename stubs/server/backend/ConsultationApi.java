// Backend stand-in: the Consultation controller of the app's backend (/api/Consultation/...): news articles,
// their details and views, likes, collections and comments.
package backend;

import static backend.BackendServer.*;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConsultationApi {

    static void register(Map<String, Api> routes) {
        routes.put("/api/Consultation/consultation", ConsultationApi::consultation);
        routes.put("/api/Consultation/consultationDetails", ConsultationApi::details);
        routes.put("/api/Consultation/consultationPraiseAdd", ConsultationApi::praiseAdd);
        routes.put("/api/Consultation/consultationCollectionAdd", ConsultationApi::collectionAdd);
        routes.put("/api/Consultation/consultationCollection", ConsultationApi::collection);
        routes.put("/api/Consultation/consultationComment", r -> page(COMMENTS.getOrDefault(news(r.i("consultationId", 0)).optInt("Id"), new ArrayList<>()), r));
        routes.put("/api/Consultation/consultationCommentAdd", ConsultationApi::commentAdd);
    }

    /** Views counted since the seed, by article id. */
    static final Map<Integer, Integer> VIEWS = new HashMap<>();
    /** Comments by article id, newest first. */
    static final Map<Integer, List<JSONObject>> COMMENTS = new HashMap<>();
    private static int commentIds;

    static JSONObject news(int id) {
        JSONObject n = byId("news", id);
        if (n == null) throw new Fail(1, "资讯不存在");
        return n;
    }

    static JSONObject row(JSONObject n) throws Exception {
        return new JSONObject().put("Id", n.optInt("Id")).put("thumbnail", n.optString("thumbnail")).put("title", n.optString("title"))
                .put("create_time", n.optLong("create_time")).put("look_num", n.optInt("look_num") + VIEWS.getOrDefault(n.optInt("Id"), 0));
    }

    /** Articles newest first, narrowed by region, exam type and article type when those are given. */
    static Object consultation(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list("news"))
            if (matches(r, "provinceId", n, "provinceId") && matches(r, "cityId", n, "cityId") && matches(r, "subjectId", n, "subjectId")
                    && matches(r, "educationId", n, "educationId") && (r.i("articleType", 0) == 0 || r.i("articleType", 0) == n.optInt("articleType")))
                rows.add(row(n));
        rows.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
        return page(rows, r);
    }

    /** One article; counts a view; isPraise/isCollection are the signed-in user's own (0 when signed out). */
    static Object details(Req r) throws Exception {
        JSONObject n = news(r.i("id", 0));
        int id = n.optInt("Id");
        VIEWS.merge(id, 1, Integer::sum);
        return row(n).put("content", n.optString("content"))
                .put("isPraise", r.user != null && r.user.likedNews.contains(id) ? 1 : 0)
                .put("isCollection", r.user != null && r.user.collectedNews.contains(id) ? 1 : 0);
    }

    /** The app sends the article id as "consultatinId" here. */
    static Object praiseAdd(Req r) {
        User u = r.user();
        int id = news(r.i("consultatinId", r.i("consultationId", 0))).optInt("Id");
        if (u.likedNews.remove(id)) return answer("取消点赞", new JSONObject());
        u.likedNews.add(id);
        return answer("点赞成功", new JSONObject());
    }

    static Object collectionAdd(Req r) {
        User u = r.user();
        int id = news(r.i("consultationId", 0)).optInt("Id");
        if (u.collectedNews.remove(id)) return answer("取消收藏", new JSONObject());
        u.collectedNews.add(id);
        return answer("收藏成功", new JSONObject());
    }

    /** The user's collected articles, last collected first. */
    static Object collection(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int id : r.user().collectedNews) rows.add(0, row(news(id)));
        return page(rows, r);
    }

    static Object commentAdd(Req r) throws Exception {
        User u = r.user();
        int id = news(r.i("consultationId", 0)).optInt("Id");
        String content = r.s("content");
        if (content.isEmpty()) throw new Fail(1, "评论内容不能为空");
        if (content.length() > 500) throw new Fail(1, "评论内容不能超过500字");
        COMMENTS.computeIfAbsent(id, k -> new ArrayList<>()).add(0, new JSONObject().put("Id", ++commentIds)
                .put("facePath", u.facePath).put("name", u.name).put("create_time", now()).put("content", content));
        return answer("评论成功", new JSONObject());
    }
}
