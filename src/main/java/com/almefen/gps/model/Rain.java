/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.almefen.gps.model;

public class Rain
{
}
