// Backend stand-in: the Questions controller of the app's backend (/api/Questions/...): the question-type tree,
// knowledge points and past papers, the question bank (compressed download), practice sets, collections,
// comments, likes and submitted tests with their statistics.
package backend;

import static backend.BackendServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

class QuestionsApi {

    static void register(Map<String, Api> routes) {
        routes.put("/api/Questions/questionsTypeList", QuestionsApi::typeList);
        routes.put("/api/Questions/questionsDatabase", r -> new JSONObject().put("version", DATA.optString("bankVersion")));
        routes.put("/api/Questions/questions", QuestionsApi::questions);
        routes.put("/api/Questions/questionsType", QuestionsApi::knowledgePoints);
        routes.put("/api/Questions/questionsTypeDetails", r -> articles(node(r.i("id", 0))));
        routes.put("/api/Questions/questionsTypeChapterPointDetails", QuestionsApi::chapterPointDetails);
        routes.put("/api/Questions/questionsTypeChapterPointList", QuestionsApi::chapterPointList);
        routes.put("/api/Questions/questionsInitialization", QuestionsApi::initialization);
        routes.put("/api/Questions/questionsCollectionAdd", QuestionsApi::collectionAdd);
        routes.put("/api/Questions/questionsComment", r -> page(COMMENTS.getOrDefault(r.s("questionsId"), new ArrayList<>()), r));
        routes.put("/api/Questions/questionsCommentAdd", QuestionsApi::commentAdd);
        routes.put("/api/Questions/questionsArticlePraiseAdd", QuestionsApi::articlePraiseAdd);
        routes.put("/api/Questions/subtimQuestions", QuestionsApi::submit);
    }

    /** Per question: attempts, right answers, wrong answers, seconds spent in all. */
    static final Map<Integer, int[]> STATS = new HashMap<>();
    /** Per tree node: practice sessions started since the seed. */
    static final Map<Integer, Integer> STUDIED = new HashMap<>();
    /** Per past paper: attempts, total score, total seconds (makeTime answers the average). */
    static final Map<Integer, double[]> PAPERS = new HashMap<>();
    /** Comments by the questionsId they were made on (a question id or an article id), newest first. */
    static final Map<String, List<JSONObject>> COMMENTS = new HashMap<>();
    private static int reportIds, commentIds;

    static JSONObject node(int id) {
        JSONObject n = byId("tree", id);
        if (n == null) throw new Fail(1, "知识点不存在");
        return n;
    }

    /** The chain of node ids from the root down to the given node. */
    static List<Integer> chain(int id) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject n = byId("tree", id); n != null; n = n.optInt("parent") == 0 ? null : byId("tree", n.optInt("parent")))
            out.add(0, n.optInt("Id"));
        return out;
    }

    /** Whether the tree node under id belongs to the subject or education the request asks for (none = all). */
    static boolean inScope(Req r, int id) {
        List<Integer> c = chain(id);
        if (c.isEmpty()) return false;
        JSONObject root = byId("tree", c.get(0));
        int subject = r.i("subjectId", 0), education = r.i("educationId", 0);
        return (subject == 0 || root.optInt("subjectId") == subject) && (education == 0 || root.optInt("educationId") == education);
    }

    static int questionsSum(int nodeId) {
        int n = 0;
        for (JSONObject q : list("questions")) if (chain(q.optInt("questionsTypeId")).contains(nodeId)) n++;
        return n;
    }

    static int studyNum(JSONObject node) {
        return node.optInt("studyNum") + STUDIED.getOrDefault(node.optInt("Id"), 0);
    }

    static JSONObject nodeRow(JSONObject n) throws Exception {
        int id = n.optInt("Id");
        return new JSONObject().put("Id", id).put("parent", n.optInt("parent")).put("name", n.optString("name"))
                .put("title", n.optString("name")).put("thumbnail", IMG_BASE + "/static/point" + id + ".png")
                .put("questionsSum", questionsSum(id)).put("studyNum", studyNum(n)).put("weight", n.optInt("weight"));
    }

    /** The chapter tree (type 1) of the subject or education asked for: whole subtrees, so every parent is present. */
    static Object typeList(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject n : list("tree"))
            if (n.optInt("type") == 1 && inScope(r, n.optInt("Id")))
                out.put(new JSONObject().put("Id", n.optInt("Id")).put("parent", n.optInt("parent")).put("name", n.optString("name")));
        return out;
    }

    /** The answer as 正确答案 shows it: the letters of a choice question's options, a judgement's option text, else "answers". */
    private static String answers(JSONObject q) {
        int t = q.optInt("type");
        if (t < 1 || t > 3 || !q.optString("answers").isEmpty()) return q.optString("answers");
        String[] options = q.optString("content").split("@-@");
        StringBuilder s = new StringBuilder();
        for (String i : q.optString("answer").split("@-@"))
            s.append(t == 2 ? options[Integer.parseInt(i)] : String.valueOf((char) ('A' + Integer.parseInt(i))));
        return s.toString();
    }

    /** A question as the app's local bank stores it, with the current statistics. */
    static JSONObject bankRow(JSONObject q) throws Exception {
        int id = q.optInt("Id");
        int[] s = STATS.getOrDefault(id, new int[4]);
        List<Integer> c = chain(q.optInt("questionsTypeId"));
        return new JSONObject(q.toString()).put("answers", answers(q)).put("weight", 1)
                .put("chapterId", c.size() > 0 ? c.get(0) : 0).put("sectionId", c.size() > 1 ? c.get(1) : 0)
                .put("spotId", c.size() > 2 ? c.get(2) : 0)
                .put("makeNum", s[0]).put("yesNum", s[1]).put("errorNum", s[2]).put("makeTime", s[0] == 0 ? 0 : s[3] / s[0]);
    }

    static Object questions(Req r) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject q : list("questions")) if (inScope(r, q.optInt("questionsTypeId"))) rows.put(bankRow(q));
        if (!"1".equals(r.s("isEncode"))) return rows;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(new JSONObject().put("list", rows).toString().getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /** Knowledge points (the leaves of the chapter tree); sortMode 1 order, 2 learners, 3 question count, 4 weight; orderDirection asc (or none) or desc. */
    static Object knowledgePoints(Req r) throws Exception {
        Set<Integer> parents = new HashSet<>();
        for (JSONObject n : list("tree")) parents.add(n.optInt("parent"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list("tree"))
            if (n.optInt("type") == 1 && !parents.contains(n.optInt("Id")) && inScope(r, n.optInt("Id"))) rows.add(nodeRow(n));
        String key = new String[]{"Id", "Id", "studyNum", "questionsSum", "weight"}[Math.max(0, Math.min(4, r.i("sortMode", 1)))];
        Comparator<JSONObject> by = Comparator.comparingInt(o -> o.optInt(key));
        if (!r.s("orderDirection").matches("|asc|desc")) throw new Fail(1, "排序方向错误");
        rows.sort("desc".equals(r.s("orderDirection")) ? by.reversed() : by);
        return page(rows, r);
    }

    /** A node's articles, and a practice row (empty articleId) when questions hang under it. */
    static JSONArray articles(JSONObject n) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray a = n.optJSONArray("articles");
        for (int i = 0; a != null && i < a.length(); i++) out.put(a.optJSONObject(i));
        if (questionsSum(n.optInt("Id")) > 0)
            out.put(new JSONObject().put("title", "练习：" + n.optString("name")).put("articleId", "").put("content", ""));
        return out;
    }

    /** A chapter or section: the articles of all the points under it (its screen opens each one as an article). */
    static Object chapterPointDetails(Req r) throws Exception {
        JSONObject n = node(r.i("id", 0));
        JSONArray list = new JSONArray();
        for (JSONObject p : list("tree")) {
            JSONArray a = p.optJSONArray("articles");
            for (int i = 0; a != null && chain(p.optInt("Id")).contains(n.optInt("Id")) && i < a.length(); i++) list.put(a.optJSONObject(i));
        }
        return new JSONObject().put("name", n.optString("name")).put("studyNum", studyNum(n)).put("list", list);
    }

    /** type 2: past papers of the region (national ones too); else the chapter nodes under parent. */
    static Object chapterPointList(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list("tree")) {
            if (r.i("type", 1) == 2 && n.optInt("type") == 2 && matches(r, "provinceId", n, "provinceId")
                    && matches(r, "subjectId", n, "subjectId") && matches(r, "educationId", n, "educationId")) {
                double[] p = PAPERS.getOrDefault(n.optInt("Id"), new double[3]);
                rows.add(new JSONObject().put("Id", n.optInt("Id")).put("name", n.optString("name"))
                        .put("makeNum", (int) p[0]).put("makeFraction", p[1])
                        .put("makeTime", p[0] == 0 ? 0 : (int) (p[2] / p[0])));
            } else if (r.i("type", 1) != 2 && n.optInt("type") == 1 && n.optInt("parent") == r.i("parent", 0)
                    && inScope(r, n.optInt("Id"))) {
                rows.add(nodeRow(n));
            }
        }
        return page(rows, r);
    }

    /** A practice set: the listed question ids, or the questions under a tree node (counted as one more learner). */
    static Object initialization(Req r) throws Exception {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : r.s("questionsIdS").split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        int typeId = r.i("questionsTypeId", 0);
        int studyNum = 0;
        if (ids.isEmpty() && typeId != 0) {
            JSONObject n = node(typeId);
            STUDIED.merge(typeId, 1, Integer::sum);
            studyNum = studyNum(n);
            for (JSONObject q : list("questions")) if (chain(q.optInt("questionsTypeId")).contains(typeId)) ids.add(q.optInt("Id"));
        }
        JSONArray rows = new JSONArray();
        for (int id : ids) {
            JSONObject q = byId("questions", id);
            if (q == null) continue;
            int[] s = STATS.getOrDefault(id, new int[4]);
            if (typeId == 0) studyNum += s[0];
            rows.put(new JSONObject().put("Id", id).put("type", q.optInt("type")).put("fraction", q.optDouble("fraction"))
                    .put("make", s[0]).put("yes", s[1]).put("maketime", s[0] == 0 ? 0 : s[3] / s[0])
                    .put("year", q.optString("year")).put("image", q.optString("image")));
        }
        return new JSONObject().put("studynum", studyNum).put("list", rows);
    }

    static Object collectionAdd(Req r) {
        User u = r.user();
        int id = r.i("questionsId", 0);
        if (byId("questions", id) == null) throw new Fail(1, "题目不存在");
        if (u.collectedQuestions.remove(id)) return answer("取消收藏", new JSONObject());
        u.collectedQuestions.add(id);
        return answer("收藏成功", new JSONObject());
    }

    static Object commentAdd(Req r) throws Exception {
        User u = r.user();
        String key = r.s("questionsId");
        String content = r.s("content");
        if (key.isEmpty()) throw new Fail(1, "参数错误");
        if (content.isEmpty()) throw new Fail(1, "评论内容不能为空");
        if (content.length() > 500) throw new Fail(1, "评论内容不能超过500字");
        COMMENTS.computeIfAbsent(key, k -> new ArrayList<>()).add(0, new JSONObject().put("Id", ++commentIds)
                .put("user_facepath", u.facePath).put("user_name", u.name).put("createTime", now()).put("content", content));
        return answer("评论成功", new JSONObject());
    }

    static Object articlePraiseAdd(Req r) {
        User u = r.user();
        String key = r.s("questionsId");
        if (key.isEmpty()) throw new Fail(1, "参数错误");
        if (u.likedArticles.remove(key)) return answer("取消点赞", new JSONObject());
        u.likedArticles.add(key);
        return answer("点赞成功", new JSONObject());
    }

    /**
     * A finished test. isCollection=1 saves it as a learning report; otherwise it counts into the questions'
     * statistics (and the past paper's, when all its questions come from one paper).
     */
    static Object submit(Req r) throws Exception {
        User u = r.user();
        String[] ids = r.s("questionsId").split(",");
        if ("1".equals(r.s("isCollection"))) {
            u.reports.add(new JSONObject().put("Id", ++reportIds).put("isCollection", 1).put("createTime", now())
                    .put("title", r.s("title").isEmpty() || "null".equals(r.s("title")) ? "练习报告" : r.s("title"))
                    .put("questionsId", r.s("questionsId")).put("answerRate", (int) Math.round(r.d("answerRate", 0)))
                    .put("yesFraction", r.s("yesFraction")).put("totalFraction", r.s("totalFraction"))
                    .put("averageFraction", r.s("averageFraction")).put("countryTime", r.s("countryTime"))
                    .put("averageTime", r.s("averageTime")).put("makeTime", r.s("makeTime")));
            return answer("已保存到学习报告", new JSONObject());
        }
        Set<String> yes = new HashSet<>(List.of(r.s("questionsYesNum").split(",")));
        String[] times = r.s("questionsMakeTime").split(",");
        Set<String> years = new HashSet<>();
        for (int i = 0; i < ids.length; i++) {
            JSONObject q = byId("questions", parse(ids[i]));
            if (q == null) continue;
            years.add(q.optString("year"));
            int[] s = STATS.computeIfAbsent(q.optInt("Id"), k -> new int[4]);
            s[0]++;
            s[yes.contains(ids[i].trim()) ? 1 : 2]++;
            s[3] += i < times.length ? (int) Math.round(parseD(times[i])) : 0;
        }
        for (JSONObject n : list("tree"))
            if (n.optInt("type") == 2 && years.size() == 1 && years.contains(n.optString("name"))) {
                double[] p = PAPERS.computeIfAbsent(n.optInt("Id"), k -> new double[3]);
                p[0]++;
                p[1] += r.d("yesFraction", 0);
                p[2] += r.d("makeTime", 0);
            }
        return answer("提交成功", new JSONObject());
    }

    private static int parse(String s) throws Exception {
        return (int) parseD(s);
    }

    private static double parseD(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
