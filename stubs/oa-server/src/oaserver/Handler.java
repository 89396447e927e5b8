// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

/** One server method: {@code action -> method -> Handler}. */
public interface Handler {

    Reply handle(Call call) throws Exception;
}
