package data;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SymphonyDao {

    void insert(Symphony symphony);

    /**
     * Tracks ordered by id; a null bucket means every genre, downloadedOnly keeps only downloaded
     * tracks.
     */
    LiveData<List<Symphony>> getSymphonies(String bucket, boolean downloadedOnly);
}
