/*
 * Shared string constants: list item identifiers for new friends and groups, an account-removed
 * marker, and message attribute keys marking voice and video calls.
 */
package com.welritro.main.Util;

/**
 * 常量类
 * 
 */
public class Constant {

	// 新朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";
	// account被移除
	public static final String ACCOUNT_REMOVED = "account_removed";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	

}
