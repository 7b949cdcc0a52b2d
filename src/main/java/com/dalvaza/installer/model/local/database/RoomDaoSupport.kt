package com.dalvaza.installer.model.local.database

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.internal.UnsafeAllocator
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.util.concurrent.Callable

/**
 * The work that Room's generated DAO code does, shared by the DAO implementations of this
 * database that are written by hand (SystemDao_Impl, ZalleRioDao_Impl, ...): binds the query
 * arguments, reads rows into entities and writes entities into their table. An entity column maps
 * to the field of the same name, as in Room; values SQLite cannot hold go through the database's
 * type converters (DatabaseHelper's @TypeConverters).
 */
class RoomDaoSupport(private val db: RoomDatabase) {

    /** Table name, columns (in table order) and primary key columns of one entity. */
    class EntityInfo(val table: String, val columns: List<String>, val primaryKeys: List<String>)

    // ---- queries ----

    /** Rows of a SELECT as objects of [type]; each column fills the field of the same name. */
    fun <T> queryList(sql: String, type: Class<T>, vararg args: Pair<String, Any?>): List<T> =
        query(sql, args) { cursor -> val result = ArrayList<T>(); while (cursor.moveToNext()) result.add(readRow(cursor, type)); result }

    /** The first row of a SELECT, or null when there is none. */
    fun <T> queryOne(sql: String, type: Class<T>, vararg args: Pair<String, Any?>): T? =
        query(sql, args) { cursor -> if (cursor.moveToFirst()) readRow(cursor, type) else null }

    /** The first column of every row (SELECT id ..., SELECT systemId ...). */
    fun <T> queryColumn(sql: String, type: Class<T>, vararg args: Pair<String, Any?>): List<T> =
        query(sql, args) { cursor ->
            val result = ArrayList<T>()
            while (cursor.moveToNext()) {
                @Suppress("UNCHECKED_CAST")
                result.add(readValue(cursor, 0, type) as T)
            }
            result
        }

    /** The first column of the first row, null when there is no row or the value is NULL. */
    fun <T> queryScalar(sql: String, type: Class<T>, vararg args: Pair<String, Any?>): T? =
        query(sql, args) { cursor ->
            @Suppress("UNCHECKED_CAST")
            if (cursor.moveToFirst()) readValue(cursor, 0, type) as T? else null
        }

    /** An UPDATE or DELETE statement; returns the number of rows changed. */
    fun execute(sql: String, vararg args: Pair<String, Any?>): Int {
        db.assertNotSuspendingTransaction()
        val (expanded, values) = expand(sql, args)
        val statement = db.compileStatement(expanded)
        values.forEachIndexed { index, value -> bind(statement, index + 1, value) }
        db.beginTransaction()
        try {
            val changed = statement.executeUpdateDelete()
            db.setTransactionSuccessful()
            return changed
        } finally {
            db.endTransaction()
        }
    }

    private fun <R> query(sql: String, args: kotlin.Array<out Pair<String, Any?>>, read: (Cursor) -> R): R {
        db.assertNotSuspendingTransaction()
        val (expanded, values) = expand(sql, args)
        val cursor = db.query(SimpleSQLiteQuery(expanded, values.map { toSqlValue(it) }.toTypedArray()), null)
        try {
            return read(cursor)
        } finally {
            cursor.close()
        }
    }

    /**
     * Replaces each :name of the SQL with ?, or with one ? per element when the argument is a
     * collection (IN (:list)), and returns the values in the order of the placeholders.
     */
    private fun expand(sql: String, args: kotlin.Array<out Pair<String, Any?>>): Pair<String, List<Any?>> {
        val byName = args.toMap()
        val values = ArrayList<Any?>()
        val expanded = PLACEHOLDER.replace(sql) { match ->
            when (val value = byName[match.groupValues[1]]) {
                is Collection<*> -> {
                    values.addAll(value)
                    value.joinToString(",") { "?" }
                }
                else -> {
                    values.add(value)
                    "?"
                }
            }
        }
        return expanded to values
    }

    // ---- writes ----

    /** INSERT (OR REPLACE / OR IGNORE / OR ABORT as [conflict] says) of every item, in one transaction. */
    fun <T : Any> insert(type: Class<T>, items: Collection<T>, conflict: String = "ABORT"): List<Long> {
        val info = entityInfo(type)
        val sql = "INSERT OR $conflict INTO `${info.table}` (${info.columns.joinToString(",") { "`$it`" }}) " +
                "VALUES (${info.columns.joinToString(",") { "?" }})"
        return write(sql, items) { statement, item ->
            info.columns.forEachIndexed { index, column -> bind(statement, index + 1, writeValue(item, column)) }
            statement.executeInsert()
        }
    }

    /** UPDATE of every item, matched by primary key; returns the number of rows changed. */
    fun <T : Any> update(type: Class<T>, items: Collection<T>, conflict: String = "ABORT"): Int {
        val info = entityInfo(type)
        val sql = "UPDATE OR $conflict `${info.table}` SET ${info.columns.joinToString(",") { "`$it` = ?" }} " +
                "WHERE ${info.primaryKeys.joinToString(" AND ") { "`$it` = ?" }}"
        return write(sql, items) { statement, item ->
            info.columns.forEachIndexed { index, column -> bind(statement, index + 1, writeValue(item, column)) }
            info.primaryKeys.forEachIndexed { index, column -> bind(statement, info.columns.size + index + 1, writeValue(item, column)) }
            statement.executeUpdateDelete().toLong()
        }.sum().toInt()
    }

    /** DELETE of every item, matched by primary key; returns the number of rows removed. */
    fun <T : Any> delete(type: Class<T>, items: Collection<T>): Int {
        val info = entityInfo(type)
        val sql = "DELETE FROM `${info.table}` WHERE ${info.primaryKeys.joinToString(" AND ") { "`$it` = ?" }}"
        return write(sql, items) { statement, item ->
            info.primaryKeys.forEachIndexed { index, column -> bind(statement, index + 1, writeValue(item, column)) }
            statement.executeUpdateDelete().toLong()
        }.sum().toInt()
    }

    private fun <T> write(sql: String, items: Collection<T>, each: (SupportSQLiteStatement, T) -> Long): List<Long> {
        db.assertNotSuspendingTransaction()
        val statement = db.compileStatement(sql)
        db.beginTransaction()
        try {
            val results = items.map { item ->
                statement.clearBindings()
                each(statement, item)
            }
            db.setTransactionSuccessful()
            return results
        } finally {
            db.endTransaction()
        }
    }

    /** Runs a DAO call of a suspend function off the caller's thread, as Room does. */
    suspend fun <R> async(inTransaction: Boolean = false, block: () -> R): R =
        CoroutinesRoom.execute(db, inTransaction, Callable { block() })

    // ---- mapping ----

    private fun <T> readRow(cursor: Cursor, type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        val item = newInstance(type) as T
        for (index in 0 until cursor.columnCount) {
            val field = fieldOf(type, cursor.getColumnName(index)) ?: continue
            field.set(item, readValue(cursor, index, field.type, field.genericType))
        }
        return item
    }

    private fun readValue(cursor: Cursor, index: Int, type: Class<*>, genericType: Type = type): Any? {
        if (cursor.isNull(index)) {
            return if (type.isPrimitive) primitiveDefault(type) else convertFromDb(null, genericType, type)
        }
        return when (type) {
            String::class.java -> cursor.getString(index)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
            ByteArray::class.java -> cursor.getBlob(index)
            else -> {
                val raw: Any? = when (cursor.getType(index)) {
                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                    Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(index)
                    else -> cursor.getString(index)
                }
                convertFromDb(raw, genericType, type)
            }
        }
    }

    private fun writeValue(item: Any, column: String): Any? {
        val field = fieldOf(item.javaClass, column)
            ?: throw IllegalStateException("${item.javaClass.name} has no field for column $column")
        val value = field.get(item) ?: return null
        return when (value) {
            is String, is Number, is Boolean, is ByteArray -> value
            else -> convertToDb(value, field.genericType, field.type)
        }
    }

    private fun bind(statement: SupportSQLiteStatement, index: Int, value: Any?) {
        when (val sqlValue = toSqlValue(value)) {
            null -> statement.bindNull(index)
            is Long -> statement.bindLong(index, sqlValue)
            is Double -> statement.bindDouble(index, sqlValue)
            is ByteArray -> statement.bindBlob(index, sqlValue)
            else -> statement.bindString(index, sqlValue.toString())
        }
    }

    /** The value as SQLite holds it: Long, Double, String, ByteArray or null. */
    private fun toSqlValue(value: Any?): Any? = when (value) {
        null -> null
        is Boolean -> if (value) 1L else 0L
        is Int -> value.toLong()
        is Long -> value
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Double -> value
        is String -> value
        is ByteArray -> value
        else -> value.toString()
    }

    private fun convertFromDb(raw: Any?, genericType: Type, type: Class<*>): Any? {
        val converter = converters.fromDb(genericType, type, raw)
            ?: return if (raw == null) null else throw IllegalStateException("No type converter to ${genericType.typeName}")
        val argument = when (converter.parameterTypes[0]) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> (raw as? Number)?.toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> (raw as? Number)?.toLong()
            else -> raw?.toString()
        }
        if (argument == null && converter.parameterTypes[0].isPrimitive) return null
        return converter.invoke(converters.instance(converter), argument)
    }

    private fun convertToDb(value: Any, genericType: Type, type: Class<*>): Any? {
        val converter = converters.toDb(genericType, type)
            ?: throw IllegalStateException("No type converter from ${genericType.typeName}")
        return converter.invoke(converters.instance(converter), value)
    }

    private fun entityInfo(type: Class<*>): EntityInfo =
        ENTITIES[type] ?: throw IllegalStateException("${type.name} is not an entity of DatabaseHelper")

    private fun newInstance(type: Class<*>): Any =
        type.declaredConstructors.firstOrNull { it.parameterTypes.isEmpty() }?.let {
            it.isAccessible = true
            it.newInstance()
        } ?: UnsafeAllocator.INSTANCE.newInstance(type)

    private fun primitiveDefault(type: Class<*>): Any = when (type) {
        Boolean::class.javaPrimitiveType -> false
        Float::class.javaPrimitiveType -> 0f
        Double::class.javaPrimitiveType -> 0.0
        Long::class.javaPrimitiveType -> 0L
        Short::class.javaPrimitiveType -> 0.toShort()
        else -> 0
    }

    companion object {
        private val PLACEHOLDER = Regex(":([A-Za-z_][A-Za-z0-9_]*)")

        private val fieldCache = HashMap<Pair<Class<*>, String>, Field?>()

        /** The instance field of [type] (or a superclass) that holds [column]. */
        @Synchronized
        fun fieldOf(type: Class<*>, column: String): Field? = fieldCache.getOrPut(type to column) {
            var current: Class<*>? = type
            var found: Field? = null
            while (current != null && current != Any::class.java && found == null) {
                found = current.declaredFields.firstOrNull { !Modifier.isStatic(it.modifiers) && it.name == column }
                    ?: current.declaredFields.firstOrNull { !Modifier.isStatic(it.modifiers) && it.name.equals(column, true) }
                current = current.superclass
            }
            found?.also { it.isAccessible = true }
        }

        private val converters = Converters(DatabaseHelperSchema.converterClasses)

        /** Tables of DatabaseHelper's entities, as DatabaseHelper_Impl creates them. */
        val ENTITIES: Map<Class<*>, EntityInfo> get() = DatabaseHelperSchema.entities
    }

    /** Finds the converter method for a field type among the database's type converter classes. */
    private class Converters(classes: List<Class<*>>) {
        private val methods: List<Method> = classes.flatMap { type ->
            type.declaredMethods.filter { Modifier.isPublic(it.modifiers) && it.parameterTypes.size == 1 && !it.isSynthetic }
        }
        private val instances = HashMap<Class<*>, Any>()

        fun fromDb(genericType: Type, type: Class<*>, raw: Any?): Method? {
            val candidates = methods.filter { sameType(it.genericReturnType, genericType) && it.parameterTypes[0] in DB_TYPES }
            return candidates.firstOrNull { raw == null || accepts(it.parameterTypes[0], raw) }
                ?: candidates.firstOrNull()
                ?: methods.firstOrNull { it.returnType == type && it.parameterTypes[0] in DB_TYPES }
        }

        fun toDb(genericType: Type, type: Class<*>): Method? =
            methods.firstOrNull { sameType(it.genericParameterTypes[0], genericType) && it.returnType in DB_TYPES }
                ?: methods.firstOrNull { it.parameterTypes[0] == type && it.returnType in DB_TYPES }

        @Synchronized
        fun instance(method: Method): Any? =
            if (Modifier.isStatic(method.modifiers)) null
            else instances.getOrPut(method.declaringClass) {
                method.declaringClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
            }

        private fun accepts(parameter: Class<*>, raw: Any): Boolean =
            if (raw is Number) parameter != String::class.java else parameter == String::class.java

        private fun sameType(a: Type, b: Type): Boolean = normalize(a) == normalize(b)

        private fun normalize(type: Type): String =
            type.typeName.replace("? extends ", "").replace("? super ", "")

        companion object {
            private val DB_TYPES = setOf(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaObjectType,
                Long::class.javaPrimitiveType, Long::class.javaObjectType
            )
        }
    }
}
