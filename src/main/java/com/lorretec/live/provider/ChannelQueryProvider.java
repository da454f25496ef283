/*
 * Serves read queries for three paths (channel list, channel URLs and categories) by rewriting the
 * caller's projection and selection so that the level-specific columns for AppPrefs.level are
 * read, then querying the database a subclass returns from getDatabase. The static helpers only
 * rewrite column arrays: they add or substitute NULL aliases for columns a path cannot supply, and
 * they rename listed columns to their level copy, aliased back to the plain name. A non-null
 * cursor is registered for change notification on the requested URI, and an unmatched URI returns
 * null.
 */
package com.lorretec.live.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.ChannelQueryBase;
import com.lorretec.live.data.ChannelUrlDao;

public abstract class ChannelQueryProvider extends BaseChannelProvider{
	private static final String[] channelColumns=new String[]{"idx","channelId","category"};
	/**
	 * Maps the three view paths to the codes switched on in query; any other URI gives NO_MATCH,
	 * so query returns null.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        static{
                addUri("channel_v", 101);
                addUri("category_v", 103);
                addUri("channelurl_v", 102);
        }
        private static void addUri(String table,int type){
                uriMatcher.addURI("com.otttogether.dbprovider", table, type);
        }
        
        /**
         * Returns the array unchanged if columnName is already in it. Otherwise it returns a copy
         * one longer, with a NULL alias at index 0 and the original columns shifted right by one;
         * for example {"idx"} with "category" gives {" NULL AS category", "idx"}.
         */
        static String[] addNullColumn(String[] colums,String columnName){
            boolean isExists=false;
            String[] newColums=new String[colums.length+1];
            for(int i=0;i<colums.length;i++){
                newColums[i+1]=colums[i];
                if(columnName.equals(colums[i])){
                    isExists=true;
                }
            }
            if(!isExists){
                newColums[0]=" NULL AS "+columnName;
                colums=newColums;
            }
            return colums;
        }
        
        /**
         * Returns a same-length copy in which each entry exactly equal to one of columnNames
         * becomes a NULL alias of that name, so the cursor keeps the column but holds no data in
         * it; a null array is returned as null.
         */
        static String[] nullOutColumns(final String[] colums,String[] columnNames){
            if(colums != null){
                String[] newColums=new String[colums.length];
                for(int i=0;i<colums.length;i++){
                    newColums[i]=colums[i];
                    for(String columnName:columnNames){
                        if(columnName.equals(colums[i])){
                            newColums[i]=" NULL AS "+columnName;
                            break;
                        }
                    }
                }
                return newColums;   
            }
            return colums;
        }
        
        static String[] addNullColumnArray(final String[] colums,String columnName){
            return nullOutColumns(colums, new String[]{columnName});
        }
        
        /**
         * The test is entry.startsWith(key), so key may be only a leading part of an entry; a null
         * array gives false.
         */
        static boolean containsPrefix(String columns[],String key){
            if(columns!=null){
                for(String columnName:columns){
                    if(columnName.startsWith(key)){
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * Renames each column that containsPrefix finds among ignores to its copy for the given
         * level, aliased back to the plain name so callers still read it by that name. For
         * example, level 2 turns "idx" into "idx2 AS idx", while " * " is left as is; a null array
         * returns null.
         */
        static String[] suffixColumns(String colums[],String []ignores,int level){
            String[] distNames=null;
            if(colums!=null){
                distNames=new String[colums.length];
                for(int i=0;i<colums.length;i++){
                    String columnName=colums[i];
                    if(containsPrefix(ignores,columnName)){
                        distNames[i]=columnName+level+" AS "+columnName;
                    }else{
                        distNames[i]=columnName;
                    }
                }   
            }
            return distNames;
        }
        
        protected abstract SQLiteDatabase getDatabase();  
        /**
         * 根据权限只显示允许的频道和频道源
         * @return Returns a cursor with the specified execution parameters
         * 返回 结果集 cursor
         */
        @Override
        public Cursor query(Uri uri, String[] colums, String selection,
                        String[] selectionArgs, String sortOrder) {
                Cursor cursor = null;
                // Read once, so every rewrite in this call uses the same level.
                int level=AppPrefs.level;
                String whereClause=null;
                String combinedSelection;
                switch(uriMatcher.match(uri)){
                    // Channel list: when the selection gives a category value, rows come from
                    // channelgroup joined to channel so that a category is available; otherwise
                    // the channel table is read alone and category is served as NULL.
                    case 101:
                                whereClause=ChannelQueryBase.getSourceSelection(level);
                                boolean containsCategory=WhereClauseParser.containsKey(selection, "category");
                                String clauseCategoryValue=WhereClauseParser.getClauseValue(selection, selectionArgs, "category");
                                boolean joinFlag=(clauseCategoryValue!=null && containsCategory);
                                
                                String tableName=null;
                                String projectionIn=null;
                                
                                if(joinFlag){
                                    // Explicit %1$s and %2$s do not advance the ordinary argument
                                    // index, so for level 1 this builds " [channelgroup] LEFT
                                    // OUTER JOIN [channel] on (
                                    // channelgroup.channelId=channel.channelId1 ) ".
                                    tableName=String.format(" [%s] LEFT OUTER JOIN [%s] on ( %1$s.%s=%2$s.%s ) "
                                   ,"channelgroup","channel","channelId","channelId"+level);
                                   // Qualifies the start of the level filter with channelgroup,
                                   // the left table of the join.
                                   whereClause="channelgroup."+whereClause;
                                   projectionIn=" * ";
                                }else{
                                    projectionIn=String.format(" NULL AS %s  , * ", "category");
                                    tableName="channel";
                                }
                                
                                if (colums == null || colums.length < 1) {
                                    colums = new String[]{
                                        "channelId", "idx", projectionIn 
                                    };
                                } else {
                                    // A category term whose value could not be read: this makes
                                    // sure category is in the projection and then replaces it with
                                    // a NULL alias.
                                    if(containsCategory && clauseCategoryValue==null){
                                        colums=addNullColumnArray(addNullColumn(colums, "category"), 
                                            "category");
                                    }
                                    // Without the join the channel table is queried alone, so a
                                    // requested category column becomes NULL.
                                    if(!joinFlag){
                                        colums=addNullColumnArray(colums, "category");
                                    }
                                }
                            // Runs after the NULL rewrites: the NULL aliases and " * " begin with
                            // a space and are left alone, while idx and channelId become, for
                            // example, "channelId2 AS channelId" at level 2.
                            colums=suffixColumns(colums, new String[]{"idx"
                                        , "channelId"}, level);
                            combinedSelection=ChannelQueryBase.combineSelections(whereClause, selection);
                            cursor = getDatabase().query(
                                        tableName,
                                    colums, combinedSelection,
                                        selectionArgs, null, null, sortOrder);
                                break;
                        case 102:
                            tableName=String.format(" [%s] LEFT JOIN [%s] on ( %1$s.%s =  %2$s.%s) ",
                                  "channelurl","channel_url_info","_rowid_ ","url_rowid");
                            // A non-null selectionArgs must hold at least one element; its first
                            // value builds the multi-source filter.
                            whereClause=selectionArgs!=null ? ChannelUrlDao.getMultSourceWhere(this.getContext(), selectionArgs[0]) : null;
                            // whereClause holds the channel's ids of every source in use; the caller's "channelId = ?"
                            // means the channel of the level in use, but the plain column holds only source 1's ids
                            if (selection != null && !TextUtils.isEmpty(whereClause)) {
                                // The placeholder is kept so that selectionArgs still bind by
                                // position: "channelId = ? and x=1" becomes "? IS NOT NULL and
                                // x=1", and the lookbehind skips qualified names such as
                                // channelurl.channelId.
                                selection = selection.replaceFirst("(?<![.\\w])channelId\\s*=\\s*\\?", "? IS NOT NULL");
                            }
                            // Rows whose from_src is 0 are left out of every URL query.
                            whereClause =  ChannelQueryBase.combineSelections(whereClause, "channelurl.from_src <> 0 ");
                            String[] ignoreCopyColumns=new String[]{"channelId"};
                            
                            if (colums == null || colums.length < 1) {
                                colums = new String[]{ "channelId" };
                            } 
                            
                            colums=suffixColumns(colums, ignoreCopyColumns, level);
                            
                            // One slot longer than the projection; the last entry adds the row id
                            // as _id plus every column of both joined tables.
                            String[] distColumns=new String[colums.length+1];/* 频道url应该为表 channelurl 里面字段 */
                            
                            for(int i=0;i<distColumns.length;i++){
                                if(i<colums.length){
                                    // Qualifies each requested column with channelurl so that
                                    // names shared with channel_url_info are not ambiguous, e.g.
                                    // "channelurl.channelId2 AS channelId".
                                    distColumns[i]="channelurl."+colums[i];
                                }else{
                                    distColumns[i]="channelurl._rowid_ as _id,*";
                                    break;
                                }
                            }
                                        if(selection==null || "".equals(selection)){
                                            combinedSelection=whereClause+"  ";
                                        }else{
                                            combinedSelection=whereClause+" and "+selection+"  ";
                                        }
                             cursor = getDatabase().query(
                                        tableName,
                                        distColumns,  combinedSelection,
                                        selectionArgs, null, null, sortOrder);
                                break;
                        // Categories: category and idx are read from their level copies, and the
                        // level filter applies unless the caller gives its own from_src condition.
                        case 103:
                                        whereClause=ChannelQueryBase.getSourceSelection(level);
                                        ignoreCopyColumns=new String[]{"category", "idx"};
                                        
                                        if (colums == null || colums.length < 1) {
                                            colums = new String[]{ "name","mode","category","idx"," * " };
                                        } 
                                        
                                        colums=suffixColumns(colums, ignoreCopyColumns, level);
                                        
                                        if(selection==null || "".equals(selection)){
                                            combinedSelection=whereClause;
                                        }else{
                                            // Any selection containing the text from_src replaces
                                            // the level filter entirely instead of being ANDed
                                            // with it.
                                            if (selection.contains("from_src")) {
                                                combinedSelection = selection;
                                            } else {
                                                combinedSelection = whereClause + " and "+selection;
                                            }
                                        }
                                            cursor = getDatabase().query(
                                        "category",
                                        colums, combinedSelection,
                                        selectionArgs, null, null, sortOrder);
                                break;
                }
                if(cursor!=null){
                        cursor.setNotificationUri(getContext().getContentResolver(), uri); 
                }
                return cursor;
        }
      
}
