package com.mivenex.Formatter;

/**
 * A value formatter an application may register through MyApplication.initFormatter.
 */
public interface IFormatter {
}
