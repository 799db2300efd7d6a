/*
 * Serializable map object that renders itself as an XML fragment through getXML.
 */
package com.obviro.web.component.maps.vector.domain;

import java.io.Serializable;

abstract public interface IMapObject extends Serializable
{
	abstract public String getXML();
}
