// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

/** A group of server methods (one per app module); registers its handlers with the server's registry. */
public interface OaModule {

    void register(Registry registry);
}
