/*
 * Empty class in this package; it declares no members.
 */
package com.vallanor.impay.ui.kaidianbao_pay;

public class Test {
}
