/*
 * Empty class with no members; it holds no state or logic.
 */
package com.vallanor.impay.ui.rennemex;

public class Test {
}
