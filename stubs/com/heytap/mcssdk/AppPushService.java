// Stand-in for com.heytap.mcssdk.AppPushService (OPPO push SDK 2.x), not served by any registry: the service the push client
// starts with action com.heytap.mcs.action.RECEIVE_MCS_MESSAGE (Heytap push); like PushService, it hands the message to
// processMessage.
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
