/*
 * A one-method callback interface: onClose() takes no arguments and returns nothing.
 */
package jp.co.lorrovia.activity.view;

public interface CloseListener {
    void onClose();
}
