package com.rallatra.patrol;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * The schema PatrolApiRegistry registers under this name: the securityUserNotices table of
 * SecurityUserNoticeSyncTable, which no registry lists otherwise (SecurityNoticeNotifier and
 * NoticeDetailsFragment store SecurityUserNotice rows through it).
 */
@MenuButtonInfo(name = "securityUserNotices", api = EntitySchema.class)
public class OrganizationSyncSchema extends SecurityUserNoticeSyncTable {
}
