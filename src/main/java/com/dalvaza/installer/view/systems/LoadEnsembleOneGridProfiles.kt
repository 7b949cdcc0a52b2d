/*
 * Reads profiles through zalleRioDao on the calling thread, then sets the repo's
 * ensembleOneGridProfiles on the main dispatcher. A null databaseHelper or DAO result sets the
 * value to null.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SelroBexBaseRepo.loadEnsembleOneGridProfiles(databaseHelper: DatabaseHelper?) {
    val ensembleOneGridProfiles =  databaseHelper?.zalleRioDao()?.getZalleRioByEnsembleOneCompatible()
    CoroutineScope(Dispatchers.Main).launch {
        this@loadEnsembleOneGridProfiles.ensembleOneGridProfiles.value =
            ensembleOneGridProfiles
    }
}
