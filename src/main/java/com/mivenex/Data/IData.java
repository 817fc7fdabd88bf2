package com.mivenex.Data;

/**
 * A data source an application may register through MyApplication.initData.
 */
public interface IData {
}
