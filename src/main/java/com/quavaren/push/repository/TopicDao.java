package com.quavaren.push.repository;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.quavaren.push.model.Topic;

import java.util.List;

/**
 * The topic cache. updateAll replaces every row in one transaction, so readers never see the
 * table empty between the delete and the insert.
 */
@Dao
public abstract class TopicDao {

    @Query("SELECT COUNT(*) FROM Topic")
    public abstract int getCount();

    @Query("SELECT * FROM Topic")
    public abstract LiveData<List<Topic>> getAll();

    @Transaction
    public void updateAll(List<Topic> topics) {
        deleteAll();
        insert(topics);
    }

    @Update
    public abstract void update(Topic topic);

    @Update
    public abstract void updateList(List<Topic> topics);

    @Query("DELETE FROM Topic")
    abstract void deleteAll();

    @Insert
    abstract void insert(List<Topic> topics);
}
