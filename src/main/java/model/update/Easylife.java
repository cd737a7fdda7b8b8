/*
 * Plain holder for a host IP and its https, pc and socket ports.
 */
package model.update;

public class Easylife{

	public String ip;

	public Integer port_https;

	public Integer port_pc;

	public Integer port_socket;
}
