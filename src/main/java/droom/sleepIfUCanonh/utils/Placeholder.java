/*
 * Empty package-private class with no fields or methods.
 */
package droom.sleepIfUCanonh.utils;

class Placeholder {

}
