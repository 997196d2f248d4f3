/*
 * Empty abstract base type; it declares no fields or methods.
 */
package com.games.android.leapnsheeplandonlite.entity;

public abstract class BaseEntity {
}
