/*
 * Request parameters, filled through setters before FieldMapUtils serialises them. The field names
 * are the JSON keys, including the mixed-case JuLiang_code and JuLiang_SubP_Code, so renaming a
 * field changes the key that is sent. Only agent_code, game_id and type have getters.
 */
package com.bellebex.gamebox.bean;

/**
 * 请求参数，由 FieldMapUtils 用 Gson 序列化成表单字段 param；未设置的字段不会出现在 JSON 里。
 */
public class ParamBean {
    private String agent_code;
    private String agent_version;
    private String username;
    private String token;
    /**
     * A string, so an id is sent quoted, for example "12" rather than 12.
     */
    private String game_id;
    private String game_action;
    private String type;
    private String keyword;
    private String JuLiang_code;
    private String JuLiang_SubP_Code;

    public String getAgent_code() {
        return agent_code;
    }

    public void setAgent_code(String agent_code) {
        this.agent_code = agent_code;
    }

    public void setAgent_version(String agent_version) {
        this.agent_version = agent_version;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_action(String game_action) {
        this.game_action = game_action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The parameter is camel-cased but the method writes the capitalised field, so the key sent
     * stays JuLiang_code.
     */
    public void setJuLiang_code(String juLiang_code) {
        this.JuLiang_code = juLiang_code;
    }

    public void setJuLiang_SubP_Code(String juLiang_SubP_Code) {
        this.JuLiang_SubP_Code = juLiang_SubP_Code;
    }
}
