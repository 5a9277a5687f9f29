// Stands in for the game world server's music: the track that a player entering the world hears,
// the one of the map it enters (src/main/assets/data/maps.data); the story dialogues' voices are
// named after it.
package server;

import app.proto.CaptchaProto;
import app.proto.ServerProto;

/**
 * The world's music: the first verse of its map's track.
 */
public class WorldMusic {

    /**
     * @return the part of the world's starting state that its music makes, to merge over the rest
     */
    public static ServerProto.WorldSnapshot enter(int mapId) {
        return ServerProto.WorldSnapshot.newBuilder()
                .setMusicTrack(CaptchaProto.MusicTrack.newBuilder().setMapIndex(mapId).setVerseIndex(0))
                .build();
    }
}
