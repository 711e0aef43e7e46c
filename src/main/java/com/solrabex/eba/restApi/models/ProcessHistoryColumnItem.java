/*
 * Empty type with no fields or methods, so its instances carry no data.
 */
package com.solrabex.eba.restApi.models;

public class ProcessHistoryColumnItem {
}
