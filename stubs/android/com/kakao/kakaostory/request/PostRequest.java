/*
 * Stand-in for the Kakao SDK's PostRequest: the story permission.
 */
package com.kakao.kakaostory.request;

public class PostRequest {
    public enum StoryPermission { PUBLIC }
}
