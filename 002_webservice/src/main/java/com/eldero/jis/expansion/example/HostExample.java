/*
 * Calls the host application's JIS functions in sequence and prints each answer. It follows the
 * sign-on chain from ticket to token to user, then gets the user's apps. It builds a login key
 * with the configured enckey and runs the user call-backs and a group's parent chain. The folder
 * given as the only argument is first copied to a temporary directory, and the system path is set
 * to the copy. As a result, configuration is read from the copy and any writes land there.
 */
package com.eldero.jis.expansion.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.beanutils.BeanUtils;

import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.jis.expansion.webservice.AppConfig;
import com.eldero.jis.expansion.webservice.Constants;
import com.eldero.jis.expansion.webservice.GroupService;
import com.eldero.jis.expansion.webservice.JisConfig;
import com.eldero.jis.expansion.webservice.SSoAuthApp;
import com.eldero.jis.expansion.webservice.UserService;
import com.eldero.sso.ldap.util.MD5;

/**
 * The host application's part, run against a JIS server (the stand-in): the single sign-on calls,
 * the login key and the call-backs, each result printed. Argument: the webapp folder, which is
 * copied first so that its jis.xml stays as it is.
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		final Path webapp = new File(args[0]).toPath();
		final Path copy = Files.createTempDirectory("webapp");
		// Files.walk lists each directory before its contents, so target directories exist before
		// files are copied into them. The try block closes the walk.
		try (Stream<Path> files = Files.walk(webapp)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(webapp.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Constants.setSysPath(copy.toString());

		// Each call takes its input from the previous answer. If the answer lacks the key,
		// getValue yields an empty string, which is passed on.
		String ticket = JsonJisUtil.getValue(print("getTicket", SSoAuthApp.getTicket(UUID.randomUUID().toString(), "alice")), "ticket");
		String token = JsonJisUtil.getValue(print("ticketValidate", SSoAuthApp.ticketValidate(ticket)), "token");
		print("findUserByToken", SSoAuthApp.findUserByToken(token));
		print("generateTicket", SSoAuthApp.generateTicket(token, AppConfig.CONFIG.getAppmark()));
		print("userValidate", SSoAuthApp.userValidate(token, "alice", "alice123", "1"));
		print("findUserApps", SSoAuthApp.findUserApps("alice", "", 1));

		UserService userService = new UserService();
		String key = new MD5().encrypt("alice", AppConfig.CONFIG.getEnckey());
		print("getUserInfo", userService.getUserInfo(key, 1, "inner"));
		print("callbackUserInfo", userService.callbackUserInfo("alice", AppConfig.CONFIG.getAppmark(), "inner"));
		for (Object group : new GroupService(new JisConfig("inner")).findAllParGroup("east")) {
			// BeanUtils.describe turns each returned bean's properties into a map so it prints
			// readably.
			print("findAllParGroup", BeanUtils.describe(group).toString());
		}
	}

	/**
	 * Returns its input, so a call can be printed and its result used in one expression.
	 */
	private static String print(String call, String result) {
		System.out.println(call + ": " + result);
		return result;
	}
}
