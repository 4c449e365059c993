// Stand-in for the repackaged Gson (com.qg.gson): TCE is its renamed fromJson; hands on to Gson
// (com.google.code.gson) from Maven Central.
package com.qg.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T TCE(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
