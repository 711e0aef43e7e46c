/*
 * Empty class with no members, so subclasses inherit nothing from it.
 */
package com.solrabex.eba.restApi.models;

public class BaseModelItem {
}
