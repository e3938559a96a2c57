/*
 * Builds the map of fields for a server request. The parameters get the channel read by HumeSDK
 * and a sub-channel code from string resources, and are then serialized to JSON with Gson. The
 * JSON is signed as the MD5 of the action, the MD5 of the JSON and the current time, joined in
 * that order. Every overload puts action, param, t and sign, and some also add plain fields beside
 * the JSON.
 */
package com.bellebex.gamebox.utils;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.bean.ParamBean;

import java.util.HashMap;

public class FieldMapUtils {


    public static HashMap<String, Object> getRequestBody(ParamBean paramBean, String action) {
        //签名
        String t = Constant.getCurrentTime();
        // Both codes are set before serialization, so they end up inside the JSON and therefore
        // inside the signature.
        paramBean.setJuLiang_code(HumeSDK.getChannel(BaseApplication.getInstance().getApplicationContext()));
        paramBean.setJuLiang_SubP_Code(BaseApplication.getInstance().getResources().getString(R.string.JuLiang_SubP_Code));
        String jsonStr = new Gson().toJson(paramBean);
        // For action A, JSON J and time T, sign = Md5(A + Md5(J) + T); the same T is sent as "t".
        String sign = MegDigest.Md5(action + MegDigest.Md5(jsonStr) + t);
        //设置请求参数
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("action", action);
        requestBody.put("param", jsonStr);
        requestBody.put("sign", sign);
        requestBody.put("t", t);
        // For the download action, game_id, type and agent_code are also sent as top-level fields
        // outside the signed JSON.
        if (action.equals(Constant.DOWN_LOAD)) {
            requestBody.put("game_id", paramBean.getGame_id());
            requestBody.put("type", paramBean.getType());
            requestBody.put("agent_code", paramBean.getAgent_code());
        }
        return requestBody;
    }

    public static HashMap<String, Object> getRequestBody(String agentCode, String action, HashMap<String, Object> params, String t) {
        //签名
        String time = Constant.getCurrentTime();
        // Writes into the caller's map, so the passed map still holds these two extra entries
        // after the call.
        params.put("JuLiang_code", HumeSDK.getChannel(BaseApplication.getInstance().getApplicationContext()));
        params.put("JuLiang_SubP_Code", BaseApplication.getInstance().getResources().getString(R.string.JuLiang_SubP_Code));
        String param = new Gson().toJson(params);
        String sign_val = MegDigest.Md5(action + MegDigest.Md5(param) + time);
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("action", action);
        requestBody.put("param", param);
        requestBody.put("t", time);
        requestBody.put("sign", sign_val);
        return requestBody;
    }

    public static HashMap<String, Object> getRequestBody(String agentCode, String action, HashMap<String, Object> params, String t, String game_id) {
        //签名
        String time = Constant.getCurrentTime();
        params.put("JuLiang_code", HumeSDK.getChannel(BaseApplication.getInstance().getApplicationContext()));
        params.put("JuLiang_SubP_Code", BaseApplication.getInstance().getResources().getString(R.string.JuLiang_SubP_Code));
        String param = new Gson().toJson(params);
        String sign_val = MegDigest.Md5(action + MegDigest.Md5(param) + time);
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("action", action);
        requestBody.put("param", param);
        requestBody.put("t", time);
        requestBody.put("sign", sign_val);
        // Added after signing, so game_id travels beside the signed JSON and is not covered by the
        // sign.
        requestBody.put("game_id", game_id);
        return requestBody;
    }
}
