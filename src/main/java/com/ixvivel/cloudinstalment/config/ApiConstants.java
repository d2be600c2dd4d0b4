package com.ixvivel.cloudinstalment.config;

/**
 * Keys of outside services: token is the QQ Open app id.
 */
public final class ApiConstants {
	public static String token = "qq_app_id";
}
