/*
 * Declares an empty public class with no fields or methods.
 */
package web.com.smallweb.view;

public class PopTopSelect {
}
