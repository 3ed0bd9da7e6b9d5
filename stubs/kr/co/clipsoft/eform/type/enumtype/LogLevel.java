// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: the viewer's log levels.
package kr.co.clipsoft.eform.type.enumtype;

public enum LogLevel {
    DEBUG
}
