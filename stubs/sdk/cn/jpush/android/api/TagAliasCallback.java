package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush SDK: the answer to an alias/tags request (0 success, 6002 timeout). */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
