/*
 * Free-package subclass that inherits everything from the shared GCMIntentService.
 */
package com.telroro.chinesepoker.free;

public class GCMIntentService extends com.telroro.chinesepoker.GCMIntentService {

}
