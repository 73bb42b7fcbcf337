// Stands in for the platform's print view types.
package kd.bos.print.matchtpl;

public enum ViewType {
    LIST
}
