//! Stand-in for the native library navi: the few calls of the system's SQLite library (Debian's
//! libsqlite3) that keep the place index a SQLite database, as the app's own SQL reads it.

use std::ffi::{CStr, CString};
use std::os::raw::{c_char, c_int, c_void};
use std::ptr;

#[repr(C)]
struct Sqlite3 {
    _private: [u8; 0],
}

#[repr(C)]
struct Sqlite3Stmt {
    _private: [u8; 0],
}

const SQLITE_OK: c_int = 0;
const SQLITE_ROW: c_int = 100;
const SQLITE_DONE: c_int = 101;
const SQLITE_OPEN_READONLY: c_int = 0x01;
const SQLITE_OPEN_READWRITE: c_int = 0x02;
const SQLITE_OPEN_CREATE: c_int = 0x04;
/// SQLITE_TRANSIENT: SQLite copies a bound text before the call returns.
const SQLITE_TRANSIENT: isize = -1;

#[link(name = "sqlite3")]
extern "C" {
    fn sqlite3_open_v2(filename: *const c_char, db: *mut *mut Sqlite3, flags: c_int, vfs: *const c_char) -> c_int;
    fn sqlite3_close(db: *mut Sqlite3) -> c_int;
    fn sqlite3_errmsg(db: *mut Sqlite3) -> *const c_char;
    fn sqlite3_exec(db: *mut Sqlite3, sql: *const c_char, callback: *const c_void, arg: *mut c_void, errmsg: *mut *mut c_char) -> c_int;
    fn sqlite3_prepare_v2(db: *mut Sqlite3, sql: *const c_char, bytes: c_int, stmt: *mut *mut Sqlite3Stmt, tail: *mut *const c_char) -> c_int;
    fn sqlite3_step(stmt: *mut Sqlite3Stmt) -> c_int;
    fn sqlite3_reset(stmt: *mut Sqlite3Stmt) -> c_int;
    fn sqlite3_finalize(stmt: *mut Sqlite3Stmt) -> c_int;
    fn sqlite3_bind_text(stmt: *mut Sqlite3Stmt, index: c_int, text: *const c_char, bytes: c_int, destructor: isize) -> c_int;
    fn sqlite3_bind_int64(stmt: *mut Sqlite3Stmt, index: c_int, value: i64) -> c_int;
    fn sqlite3_bind_double(stmt: *mut Sqlite3Stmt, index: c_int, value: f64) -> c_int;
    fn sqlite3_column_text(stmt: *mut Sqlite3Stmt, column: c_int) -> *const c_char;
    fn sqlite3_column_int64(stmt: *mut Sqlite3Stmt, column: c_int) -> i64;
    fn sqlite3_column_double(stmt: *mut Sqlite3Stmt, column: c_int) -> f64;
}

/// A value bound to a statement's parameter.
pub enum Value<'a> {
    Text(&'a str),
    Int(i64),
    Real(f64),
}

pub struct Db(*mut Sqlite3);

impl Db {
    /// Opens the database at `path`: read-only, or for writing (created when missing).
    pub fn open(path: &str, write: bool) -> Result<Db, String> {
        let name = CString::new(path).map_err(|e| e.to_string())?;
        let flags = if write { SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE } else { SQLITE_OPEN_READONLY };
        let mut handle = ptr::null_mut();
        let rc = unsafe { sqlite3_open_v2(name.as_ptr(), &mut handle, flags, ptr::null()) };
        let db = Db(handle);
        if rc != SQLITE_OK {
            return Err(format!("{}: {}", path, db.error()));
        }
        Ok(db)
    }

    fn error(&self) -> String {
        if self.0.is_null() {
            return "out of memory".to_string();
        }
        unsafe { CStr::from_ptr(sqlite3_errmsg(self.0)) }.to_string_lossy().into_owned()
    }

    fn check(&self, rc: c_int) -> Result<(), String> {
        if rc == SQLITE_OK { Ok(()) } else { Err(self.error()) }
    }

    /// Runs statements that take no values.
    pub fn exec(&self, sql: &str) -> Result<(), String> {
        let sql = CString::new(sql).map_err(|e| e.to_string())?;
        self.check(unsafe { sqlite3_exec(self.0, sql.as_ptr(), ptr::null(), ptr::null_mut(), ptr::null_mut()) })
    }

    pub fn prepare(&self, sql: &str) -> Result<Statement<'_>, String> {
        let text = CString::new(sql).map_err(|e| e.to_string())?;
        let mut stmt = ptr::null_mut();
        self.check(unsafe { sqlite3_prepare_v2(self.0, text.as_ptr(), -1, &mut stmt, ptr::null_mut()) })?;
        Ok(Statement { db: self, stmt })
    }
}

impl Drop for Db {
    fn drop(&mut self) {
        unsafe { sqlite3_close(self.0) };
    }
}

pub struct Statement<'a> {
    db: &'a Db,
    stmt: *mut Sqlite3Stmt,
}

impl Statement<'_> {
    /// Binds `values` to the parameters ?1, ?2, … anew.
    pub fn bind(&mut self, values: &[Value]) -> Result<(), String> {
        unsafe { sqlite3_reset(self.stmt) };
        for (i, value) in values.iter().enumerate() {
            let index = i as c_int + 1;
            let rc = match value {
                Value::Text(text) => unsafe { sqlite3_bind_text(self.stmt, index, text.as_ptr() as *const c_char, text.len() as c_int, SQLITE_TRANSIENT) },
                Value::Int(v) => unsafe { sqlite3_bind_int64(self.stmt, index, *v) },
                Value::Real(v) => unsafe { sqlite3_bind_double(self.stmt, index, *v) },
            };
            self.db.check(rc)?;
        }
        Ok(())
    }

    /// The next row: true while there is one, false when done.
    pub fn step(&mut self) -> Result<bool, String> {
        match unsafe { sqlite3_step(self.stmt) } {
            SQLITE_ROW => Ok(true),
            SQLITE_DONE => Ok(false),
            _ => Err(self.db.error()),
        }
    }

    pub fn text(&self, column: c_int) -> String {
        let text = unsafe { sqlite3_column_text(self.stmt, column) };
        if text.is_null() { String::new() } else { unsafe { CStr::from_ptr(text) }.to_string_lossy().into_owned() }
    }

    pub fn int(&self, column: c_int) -> i64 {
        unsafe { sqlite3_column_int64(self.stmt, column) }
    }

    pub fn real(&self, column: c_int) -> f64 {
        unsafe { sqlite3_column_double(self.stmt, column) }
    }
}

impl Drop for Statement<'_> {
    fn drop(&mut self) {
        unsafe { sqlite3_finalize(self.stmt) };
    }
}
