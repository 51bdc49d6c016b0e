/*
 * Empty subclass of BmobObject that adds no fields or behaviour.
 */
package web.com.smallweb.javabean;

import cn.bmob.v3.BmobObject;

public class BaseBean extends BmobObject {
}
