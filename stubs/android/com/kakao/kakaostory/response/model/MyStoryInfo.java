/*
 * Stand-in for the Kakao SDK's MyStoryInfo: the posted story's id.
 */
package com.kakao.kakaostory.response.model;

public class MyStoryInfo {
    private final String id;

    public MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
