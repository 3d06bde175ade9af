/*
 * Single callback through which an HTTP task hands back its raw response text.
 */
package main.kuaipipi.http;

public interface HttpResponseInterface {
	public void handMsg(String result);
}
