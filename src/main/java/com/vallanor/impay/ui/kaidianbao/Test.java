/*
 * Empty placeholder class with no fields, methods or behavior.
 */
package com.vallanor.impay.ui.kaidianbao;

public class Test {
}
