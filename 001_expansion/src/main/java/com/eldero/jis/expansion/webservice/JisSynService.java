/*
 * Carries out the per-record work behind JisSync.receive. Each map in the list is dispatched on
 * its state value to a UserService or GroupService method, and every result is collected into the
 * reply list in input order. The services are built from the static configs that JisSync loaded.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.entity.JisMsgEntity;
import com.eldero.jis.expansion.util.JisConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * jis扩展服务 接收webservice服务
 *
 */
public class JisSynService extends JisSync {
	/**
	 * 打印日志
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * 接收方法
	 * 
	 * @param list
	 * @return msgList(JisMsgEntity类型的List)
	 */
	@Override
	protected List<JisMsgEntity> doReveive(List<Map<String, String>> list, String key) {
		// Stays null if an exception occurs before the list is created; after that point, an
		// exception returns the entries collected so far.
		ArrayList<JisMsgEntity> msgList = null;
		try {
			// A null or empty list yields null, which receive turns into an empty reply string.
			if (list == null || list.size() == 0) {
				return null;
			}

			// 初始化json转换类
			JisConvert jisConvert = new JisConvert();

			GroupService groupService = null; // 机构操作类
			UserService userService = null; // 用户操作类

			// For outer only users are handled, so groupService stays null; any other key, inner
			// included, uses the inner config for both services.
			if (key != null && "outer".equals(key)) {
				userService = new UserService(this.outerConfigInfo);
			} else {
				groupService = new GroupService(this.innerConfigInfo);
				userService = new UserService(this.innerConfigInfo);
			}
			JisMsgEntity jisMsgEntity = null;

			msgList = new ArrayList<JisMsgEntity>(); // 创建消息返回类
			String state = "";
			// 遍历list,并把返回信息加入到msgList中
			for (Map<String, String> map : list) {
				// Null maps are skipped and produce no reply entry.
				if (map == null) {
					continue;
				}
				state = map.get("state");
				jisMsgEntity = null;
				if ("N".equals(state)) {
					jisMsgEntity = userService.enableUser(map); // 启用用户
				} else if ("DN".equals(state)) {
					jisMsgEntity = userService.disableUser(map); // 停用用户
				} else if ("T".equals(state)) {
					jisMsgEntity = userService.addModifyUser(map); // 添加or修改用户
				} else if ("D".equals(state)) {
					jisMsgEntity = userService.removeUser(map); // 删除用户
				} else if ("TG".equals(state) && "inner".equals(key)) {
					jisMsgEntity = groupService.addModifyGroup(map); // 添加or修改机构
				} else if ("DG".equals(state) && "inner".equals(key)) {
					jisMsgEntity = groupService.removeGroup(map); // 删除机构
				}else{
					// Any unmatched state, including a missing one, is answered as a success
					// carrying the record's id, with no action taken.
					jisMsgEntity = new JisMsgEntity();
					jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
					jisMsgEntity.setSuccess(true);
				}
				msgList.add(jisMsgEntity);
			}
		} catch (Exception e) {
			logger.error("JisSynService  doReveive() error", e);
		}
		return msgList;
	}
}
