/*
 * Public holder of an IP string and three nullable Integer ports.
 */
package com.belritix.designstudiolib.model;

/**
 * Easylife informations
 */
public class Easylife {
	public String ip;
	public Integer port_pc;
	public Integer port_https;
	public Integer port_socket;
}
