// Backend stand-in: the Users controller of the app's backend (/api/Users/...): SMS codes, sign-up, sign-in,
// profile and its edits, collections summary, messages, feedback, teacher-coin rules and the app version.
package backend;

import static backend.BackendServer.*;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UsersApi {

    static void register(Map<String, Api> routes) {
        routes.put("/api/Users/sendVerify", UsersApi::sendVerify);
        routes.put("/api/Users/registers", UsersApi::registers);
        routes.put("/api/Users/login", UsersApi::login);
        routes.put("/api/Users/forgetPassword", UsersApi::forgetPassword);
        routes.put("/api/Users/personal", r -> personal(r.user()));
        routes.put("/api/Users/edit", UsersApi::edit);
        routes.put("/api/Users/editlocation", UsersApi::edit);
        routes.put("/api/Users/editEducation", UsersApi::edit);
        routes.put("/api/Users/editsubject", UsersApi::edit);
        routes.put("/api/Users/editName", UsersApi::editName);
        routes.put("/api/Users/editGender", UsersApi::editGender);
        routes.put("/api/Users/editPhoto", UsersApi::editPhoto);
        routes.put("/api/Users/editPhone", UsersApi::editPhone);
        routes.put("/api/Users/editPhoneNew", UsersApi::editPhoneNew);
        routes.put("/api/Users/myCollection", UsersApi::myCollection);
        routes.put("/api/Users/message", UsersApi::message);
        routes.put("/api/Users/feedback", UsersApi::feedback);
        routes.put("/api/Users/teacherCurrency", r -> new JSONObject().put("html", DATA.optString("teacherCurrency")));
        routes.put("/api/Users/version", r -> DATA.optJSONObject("version"));
    }

    static final List<JSONObject> FEEDBACK = new ArrayList<>();

    static String phone(Req r, String key) {
        String phone = r.s(key);
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        return phone;
    }

    static Object sendVerify(Req r) throws Exception {
        String phone = phone(r, "phoneNum");
        String code = sixDigits();
        String bizId = String.valueOf(System.nanoTime());
        setCode(phone, code);
        BIZ_IDS.put(bizId, phone);
        System.out.println("verification code for " + phone + ": " + code);
        return answer("验证码已发送", new JSONObject().put("BizId", bizId));
    }

    static Object registers(Req r) throws Exception {
        String phone = phone(r, "mobilePhone");
        if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        String password = r.s("password");
        if (password.length() < 6) throw new Fail(1, "密码不能少于6位");
        checkCode(phone, r.s("codeId"), r.s("code"));
        setCode(phone, null);
        User u = new User();
        u.id = USERS.size() + 1;
        u.phone = phone;
        u.password = password;
        u.name = "学员" + phone.substring(7);
        USERS.add(u);
        u.messages.add(new JSONObject().put("title", "欢迎加入").put("createTime", now())
                .put("content", "<p>注册成功！完善考试地区和科目后即可开始练习。</p>"));
        return signedIn(u, "注册成功");
    }

    static Object login(Req r) throws Exception {
        User u = userByPhone(r.s("mobilePhone"));
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (!u.password.equals(r.s("password"))) throw new Fail(1, "密码错误");
        return signedIn(u, "登录成功");
    }

    private static Answer signedIn(User u, String msg) throws Exception {
        Answer a = answer(msg, personal(u));
        a.extra.put("sessionId", newSession(u));
        return a;
    }

    static Object forgetPassword(Req r) {
        String phone = phone(r, "mobilePhone");
        User u = userByPhone(phone);
        if (u == null) throw new Fail(1, "该手机号未注册");
        String pwd = r.s("passwordNew");
        if (pwd.length() < 6) throw new Fail(1, "密码不能少于6位");
        if (!pwd.equals(r.s("password"))) throw new Fail(1, "两次输入的密码不一致");
        checkCode(phone, r.s("codeId"), r.s("code"));
        setCode(phone, null);
        u.password = pwd;
        return answer("密码重置成功", new JSONObject());
    }

    static JSONObject personal(User u) throws Exception {
        return new JSONObject().put("user_id", u.id).put("Id", u.id).put("name", u.name).put("mobilePhone", u.phone)
                .put("facePath", u.facePath).put("gender", u.gender)
                .put("provinceId", u.provinceId).put("province", CatalogApi.provinceName(u.provinceId))
                .put("cityId", u.cityId).put("city", CatalogApi.cityName(u.cityId))
                .put("educationId", u.educationId).put("education", CatalogApi.educationName(u.educationId))
                .put("subjectId", u.subjectId).put("subject", CatalogApi.subjectName(u.subjectId))
                .put("remaining", u.remaining).put("target", u.target);
    }

    /** Users/edit and the three single edits: sets whichever of the four ids the request carries ("" = none). */
    static Object edit(Req r) {
        User u = r.user();
        int province = r.p.containsKey("provinceId") ? r.i("provinceId", 0) : u.provinceId;
        int city = r.p.containsKey("cityId") ? r.i("cityId", 0) : u.cityId;
        int subject = r.p.containsKey("subjectId") ? r.i("subjectId", 0) : u.subjectId;
        int education = r.p.containsKey("educationId") ? r.i("educationId", 0) : u.educationId;
        if (province != 0 && byId("regions", province) == null
                || city != 0 && !CatalogApi.cityOf(province, city)
                || subject != 0 && byId("subjects", subject) == null
                || education != 0 && byId("educations", education) == null)
            throw new Fail(1, "所选地区或科目不存在");
        u.provinceId = province;
        u.cityId = city;
        u.subjectId = subject;
        u.educationId = education;
        return answer("修改成功", new JSONObject());
    }

    static Object editName(Req r) {
        User u = r.user();
        String name = r.s("name");
        if (name.isEmpty() || name.length() > 20) throw new Fail(1, "昵称应为1-20个字");
        u.name = name;
        return answer("修改成功", new JSONObject());
    }

    static Object editGender(Req r) {
        User u = r.user();
        int g = r.i("gender", -1);
        if (g < 0 || g > 2) throw new Fail(1, "性别参数错误");
        u.gender = g;
        return answer("修改成功", new JSONObject());
    }

    static Object editPhoto(Req r) throws Exception {
        User u = r.user();
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Fail(1, "请选择图片");
        u.facePath = saveUpload("face" + u.id + "_" + now() + "_" + sixDigits() + ".jpg", file);
        return answer("头像上传成功", new JSONObject().put("facePath", u.facePath));
    }

    /** Checks a code for a phone only; remembers the phone as verified for editPhoneNew. */
    static Object editPhone(Req r) {
        User u = r.user();
        String phone = phone(r, "mobilePhone");
        checkCode(phone, r.s("codeId"), r.s("code"));
        u.verifiedPhones.add(phone);
        return answer("验证成功", new JSONObject());
    }

    static Object editPhoneNew(Req r) {
        User u = r.user();
        String old = r.s("mobilePhone");
        String phone = phone(r, "mobilePhoneNew");
        if (!old.equals(u.phone)) throw new Fail(1, "原手机号不正确");
        if (!u.verifiedPhones.contains(old) || !u.verifiedPhones.contains(phone)) throw new Fail(1, "请先验证手机号");
        if (userByPhone(phone) != null) throw new Fail(1, "该手机号已被使用");
        u.phone = phone;
        u.verifiedPhones.clear();
        return answer("手机号修改成功", new JSONObject());
    }

    static Object myCollection(Req r) throws Exception {
        User u = r.user();
        StringBuilder ids = new StringBuilder();
        for (int id : u.collectedQuestions) ids.append(ids.length() == 0 ? "" : ",").append(id);
        int reports = 0;
        for (JSONObject o : u.reports) if (o.optInt("isCollection") == 1) reports++;
        return new JSONObject().put("consultationNum", u.collectedNews.size()).put("questionsNum", u.collectedQuestions.size())
                .put("learnReportNum", reports).put("questionsIds", ids.toString());
    }

    /** The user's own messages and the seeded notices, newest first. */
    static Object message(Req r) {
        List<JSONObject> rows = new ArrayList<>(r.user().messages);
        rows.addAll(list("messages"));
        rows.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return page(rows, r);
    }

    static Object feedback(Req r) throws Exception {
        User u = r.user();
        String content = r.s("content");
        if (content.isEmpty()) throw new Fail(1, "请输入反馈内容");
        if (content.length() > 500) throw new Fail(1, "反馈内容不能超过500字");
        FEEDBACK.add(new JSONObject().put("Id", FEEDBACK.size() + 1).put("userId", u.id).put("content", content).put("createTime", now()));
        return answer("提交成功，感谢您的反馈", new JSONObject());
    }
}
