package com.ixvivel.cloudinstalment.config;

/**
 * Keys of outside services.
 */
public final class ApiConstants {
	/**
	 * Public, static and not final, so any code can reassign it.
	 */
	public static String qqAppId = "qq_app_id";
}
