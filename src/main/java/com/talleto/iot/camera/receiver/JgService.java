/*
 * Empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.talleto.iot.camera.receiver;

import cn.jpush.android.service.JCommonService;

public class JgService extends JCommonService {
}
