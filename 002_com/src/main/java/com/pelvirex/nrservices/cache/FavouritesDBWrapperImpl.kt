/*
 * Wraps the SQLDelight queries on NRServicesDb to read, insert, update, swap and remove
 * ServiceFavourite rows. Methods that return a Flow run their database work on requestDispatcher
 * through flowOn; the plain methods run on whichever thread calls them. After most writes the
 * class re-reads every favourite and passes the list to servicesSettings.updateFavourites, so
 * settings follow the table; insertPlace and insertFavouritesFromSettings skip that step.
 * insertFavourite relies on doesFavouriteExist to reject duplicates first, and removeFavourite
 * also clears cached service and coach items tied to the same id.
 */
package com.pelvirex.nrservices.cache

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.swappedServiceType
import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.ServiceFavourite
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class FavouritesDBWrapperImpl(
    private val nrServicesDb: NRServicesDb,
    private val requestDispatcher: CoroutineDispatcher,
    private val servicesSettings: ServicesSettings,
) : FavouritesDBWrapper {

    companion object {
        private const val TAG = "FavouriteDBWrapperImpl" // tag for Napier
    }

    /**
     * mapToList re-runs the query on requestDispatcher each time SQLDelight signals a change to
     * the table, so collectors get a fresh full list after every write.
     */
    override suspend fun observeFavourites(): Flow<List<ServiceFavourite>> =
        nrServicesDb.serviceFavouriteQueries.selectAllFavourites().asFlow()
            .mapToList(requestDispatcher)

    /**
     * Runs synchronously on the caller's thread; the write methods call it afterwards to build the
     * list handed to servicesSettings.
     */
    override fun getFavourites(): List<ServiceFavourite> {
        val allFavourites = nrServicesDb.serviceFavouriteQueries.selectAllFavourites().executeAsList()
        Napier.d("getFavouritesDB size:${allFavourites.size}")
        return allFavourites
    }

    override fun insertFavourite(serviceFavourite: ServiceFavourite): Flow<ServiceFavourite> {
        Napier.d("insertFavourite $serviceFavourite")
        // Nothing runs until the flow is collected, and flowOn moves both the existence check and
        // the insert onto requestDispatcher. UserServiceType.valueOf throws
        // IllegalArgumentException if the stored string is not an enum name.
        return flow { doesFavouriteExist(
            serviceFavourite.primaryCrs,
            serviceFavourite.secondaryCrs,
            UserServiceType.valueOf(serviceFavourite.userServiceType)
        ).collect {  favouriteExists ->
            if (!favouriteExists) {
                // Emits the row read back inside the insert transaction, not the argument itself.
                emit(insertTransaction(serviceFavourite))
                Napier.d("inserted $serviceFavourite")
                // Settings are refreshed only after the insert has completed.
                servicesSettings.updateFavourites(getFavourites())
            } else {
                // A duplicate makes the flow fail, so collectors must catch it. Duplicates are
                // matched on primaryCrs, secondaryCrs and service type only; favouriteType is not
                // compared.
                throw IllegalArgumentException("favourite $serviceFavourite exists already")
            }
        } }.flowOn(requestDispatcher)
    }

    /**
     * Unlike insertFavourite, this performs no duplicate check and does not refresh
     * servicesSettings.
     */
    override fun insertPlace(serviceFavourite: ServiceFavourite): Flow<ServiceFavourite> =
        flow { emit(insertTransaction(serviceFavourite) )}.flowOn(requestDispatcher)

    /**
     * Insert and read-back share one transaction, so the returned row is the one just written. For
     * example, inserting a favourite with id 5 returns the row selected by id 5; executeAsOne
     * throws if no row comes back.
     */
    private fun insertTransaction(serviceFavourite: ServiceFavourite) = nrServicesDb.transactionWithResult {
        nrServicesDb.serviceFavouriteQueries.insertFavourite(
            id = serviceFavourite.id,
            favouriteType = serviceFavourite.favouriteType,
            primaryCrs = serviceFavourite.primaryCrs,
            primaryName = serviceFavourite.primaryName,
            primaryLatitude = serviceFavourite.primaryLatitude,
            primaryLongitude = serviceFavourite.primaryLongitude,
            secondaryCrs = serviceFavourite.secondaryCrs,
            secondaryName = serviceFavourite.secondaryName,
            secondaryLatitude = serviceFavourite.secondaryLatitude,
            secondaryLongitude = serviceFavourite.secondaryLongitude,
            userServiceType = serviceFavourite.userServiceType,
        )
        // return newly inserted favourite with id
        nrServicesDb.serviceFavouriteQueries.selectFavouriteById(serviceFavourite.id).executeAsOne()
    }

    override fun removeFavourite(favouriteId: Long) : ServiceFavourite {
        Napier.d("removeFavourite $favouriteId")
        // Both lookups run before the null check, so an unknown id reaches requireNotNull and
        // throws IllegalArgumentException before anything is deleted.
        val serviceFavourite = getFavouriteById(favouriteId)
        var cachedItems = nrServicesDb.serviceItemQueries.selectByFavouriteRefId(favouriteId).executeAsList()
        Napier.d("BEFORE cached service items are ${cachedItems.size}")
        requireNotNull(serviceFavourite)
        // Grouping the deletes in one transaction means the favourite and its cached data are
        // removed together or not at all.
        nrServicesDb.transaction {
            // Rows are deleted by descriptor (both CRS codes, service type and favouriteType), not
            // by id, so every row sharing those four values goes too.
            nrServicesDb.serviceFavouriteQueries.deleteFavorite(
                primaryCrs = serviceFavourite.primaryCrs,
                secondaryCrs = serviceFavourite.secondaryCrs,
                userServiceType = serviceFavourite.userServiceType,
                favouriteType = serviceFavourite.favouriteType,
            )
            // The NR service row and the cached items all use the favourite's id as their key.
            nrServicesDb.nRServiceQueries.deleteById(id = favouriteId)
            // remove favourite Service Items & Coach Items cached
            nrServicesDb.serviceItemQueries.deleteByFavouriteRefId(favouriteId)
            nrServicesDb.coachItemQueries.deleteAll(favouriteId)
        }
        // Re-read only for the log line below.
        cachedItems = nrServicesDb.serviceItemQueries.selectByFavouriteRefId(favouriteId).executeAsList()
        Napier.d("AFTER cached service items are ${cachedItems.size}")
        servicesSettings.updateFavourites(getFavourites())
        // Returns the row as it was before deletion.
        return serviceFavourite
    }

    override fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean {
        Napier.d(tag = TAG) { "swapFavourites $favouriteId1 $favouriteId2" }
        // get orig favourite data first
        val favourite1 = requireNotNull(getFavouriteById(favouriteId1))
        val favourite2 = requireNotNull(getFavouriteById(favouriteId2))
        // now update the two db entries,
        // use original data
        // update first
        var newFavouriteId = favourite2.id
        nrServicesDb.serviceFavouriteQueries.updateFavourite(
            primaryCrs = favourite1.primaryCrs,
            primaryName = favourite1.primaryName,
            primaryLatitude = favourite1.primaryLatitude,
            primaryLongitude = favourite1.primaryLongitude,
            secondaryCrs = favourite1.secondaryCrs,
            secondaryName = favourite1.secondaryName,
            secondaryLatitude = favourite1.secondaryLatitude,
            secondaryLongitude = favourite1.secondaryLongitude,
            userServiceType = favourite1.userServiceType,
            favouriteType = favourite1.favouriteType,
            id = newFavouriteId
        )
        Napier.d(tag = TAG) { "swapped ${favourite1.primaryCrs} ${favourite1.secondaryCrs} -> $newFavouriteId" }
        // now swap the other
        newFavouriteId = favourite1.id
        nrServicesDb.serviceFavouriteQueries.updateFavourite(
            primaryCrs = favourite2.primaryCrs,
            primaryName = favourite2.primaryName,
            primaryLatitude = favourite2.primaryLatitude,
            primaryLongitude = favourite2.primaryLongitude,
            secondaryCrs = favourite2.secondaryCrs,
            secondaryName = favourite2.secondaryName,
            secondaryLatitude = favourite2.secondaryLatitude,
            secondaryLongitude = favourite2.secondaryLongitude,
            userServiceType = favourite2.userServiceType,
            favouriteType = favourite2.favouriteType,
            id = newFavouriteId
        )
        Napier.d(tag = TAG) { "swapped ${favourite2.primaryCrs} ${favourite2.secondaryCrs} -> $newFavouriteId" }
        servicesSettings.updateFavourites(getFavourites())
        // Reaching here always yields true; a missing id has already thrown at requireNotNull.
        return true
    }

    override fun getFavouriteOrNull(primaryCrs: String, secondaryCrs: String?, serviceType: UserServiceType
    ): ServiceFavourite? {
        Napier.d("doesFavouriteExist $primaryCrs $secondaryCrs $serviceType")
        val existingFavouriteList = nrServicesDb.serviceFavouriteQueries.selectFavouriteByDescriptor(primaryCrs, secondaryCrs, serviceType.name)
            .executeAsList()
        // The descriptor query may match several rows; only the first is returned, or null if
        // there are none.
        return existingFavouriteList.firstOrNull()
    }

    override fun getFavouriteByType(favouriteType: Long): ServiceFavourite? {
        // Returns the first row with this favouriteType, or null when none exists.
        return nrServicesDb.serviceFavouriteQueries.selectFavouriteByType(favouriteType)
            .executeAsList().firstOrNull()
    }
    override fun updateFavourite(serviceFavourite: ServiceFavourite): Boolean {
        // Every column of the row with this id is overwritten; an unknown id updates nothing.
        nrServicesDb.serviceFavouriteQueries.updateFavourite(
            primaryCrs = serviceFavourite.primaryCrs,
            primaryName = serviceFavourite.primaryName,
            primaryLatitude = serviceFavourite.primaryLatitude,
            primaryLongitude = serviceFavourite.primaryLongitude,
            secondaryCrs = serviceFavourite.secondaryCrs,
            secondaryName = serviceFavourite.secondaryName,
            secondaryLatitude = serviceFavourite.secondaryLatitude,
            secondaryLongitude = serviceFavourite.secondaryLongitude,
            userServiceType = serviceFavourite.userServiceType,
            favouriteType = serviceFavourite.favouriteType,
            id = serviceFavourite.id
        )
        servicesSettings.updateFavourites(getFavourites())
        // True only if a row with this id exists after the update, so an unknown id yields false.
        return nrServicesDb.serviceFavouriteQueries.selectFavouriteById(serviceFavourite.id)
            .executeAsList().isNotEmpty()
    }

    override fun getFavouriteById(favouriteId: Long): ServiceFavourite? =
        nrServicesDb.serviceFavouriteQueries.selectFavouriteById(favouriteId).executeAsOneOrNull()

    override fun swapStation(favouriteId: Long): ServiceFavourite  {
        Napier.d("swapStation $favouriteId")
        // Throws IllegalArgumentException for an unknown id before any write.
        val serviceFavourite = requireNotNull(
            getFavouriteById(favouriteId)
        ) {
            "Swap station: unable to find favourite for id: $favouriteId"
        }
        // Exchanges primary and secondary station: primary X with secondary Y becomes primary Y
        // with secondary X. Each secondary field must be non-null or requireNotNull throws and
        // nothing is written.
        nrServicesDb.serviceFavouriteQueries.updateFavourite(
            primaryCrs = requireNotNull(serviceFavourite.secondaryCrs){"Secondary crs null"},
            primaryName = requireNotNull(serviceFavourite.secondaryName){"Secondary name null"},
            primaryLatitude = requireNotNull(serviceFavourite.secondaryLatitude){"Secondary latitude null"},
            primaryLongitude = requireNotNull(serviceFavourite.secondaryLongitude){"Secondary longitude null"},
            secondaryCrs = serviceFavourite.primaryCrs,
            secondaryName = serviceFavourite.primaryName,
            secondaryLatitude = serviceFavourite.primaryLatitude,
            secondaryLongitude = serviceFavourite.primaryLongitude,
            userServiceType = serviceFavourite.userServiceType,
            favouriteType = serviceFavourite.favouriteType,
            id = favouriteId
        )
        servicesSettings.updateFavourites(getFavourites())
        return nrServicesDb.serviceFavouriteQueries.selectFavouriteById(favouriteId).executeAsOne()
    }

    override fun swapService(favouriteId: Long): ServiceFavourite  {
        val serviceFavourite = requireNotNull(getFavouriteById(favouriteId))
        // Only the service type column changes; every other column is written back with its
        // current value.
        val userServiceType = UserServiceType.valueOf(serviceFavourite.userServiceType).swappedServiceType

        nrServicesDb.serviceFavouriteQueries.updateFavourite(
            primaryCrs = serviceFavourite.primaryCrs,
            primaryName = serviceFavourite.primaryName,
            primaryLatitude = serviceFavourite.primaryLatitude,
            primaryLongitude = serviceFavourite.primaryLongitude,
            secondaryCrs = serviceFavourite.secondaryCrs,
            secondaryName = serviceFavourite.secondaryName,
            secondaryLatitude = serviceFavourite.secondaryLatitude,
            secondaryLongitude = serviceFavourite.secondaryLongitude,
            userServiceType = userServiceType.name,
            favouriteType = serviceFavourite.favouriteType,
            id = favouriteId
        )
        servicesSettings.updateFavourites(getFavourites())
        // executeAsOne re-reads the updated row to return the stored values.
        return nrServicesDb.serviceFavouriteQueries.selectFavouriteById(favouriteId).executeAsOne()
    }

    override fun doesFavouriteExist(
        primaryCrs: String,
        secondaryCrs : String?,
        serviceType: UserServiceType
    ): Flow<Boolean> {
        // The log runs when the method is called, but the query runs only when the returned flow
        // is collected, emitting a single Boolean.
        Napier.d("doesFavouriteExist $primaryCrs $secondaryCrs $serviceType")
        return flow {
            val existingFavouriteList = nrServicesDb
                .serviceFavouriteQueries
                .selectFavouriteByDescriptor(primaryCrs, secondaryCrs, serviceType.name)
                .executeAsList()
            emit(!existingFavouriteList.isEmpty())
        }.flowOn(requestDispatcher)
    }

    override fun insertFavouritesFromSettings(serviceFavourites: List<ServiceFavourite>): Boolean {
        // All inserts share one transaction, so if one throws, none are kept and the exception
        // propagates. No duplicate check or settings refresh happens here.
        nrServicesDb.serviceFavouriteQueries.transaction {
            serviceFavourites.forEach { fav ->
                nrServicesDb.serviceFavouriteQueries.insertFavourite(
                    id = fav.id,
                    favouriteType = fav.favouriteType,
                    primaryCrs = fav.primaryCrs,
                    primaryName = fav.primaryName,
                    primaryLatitude = fav.primaryLatitude,
                    primaryLongitude = fav.primaryLongitude,
                    secondaryCrs = fav.secondaryCrs,
                    secondaryName = fav.secondaryName,
                    secondaryLatitude = fav.secondaryLatitude,
                    secondaryLongitude = fav.secondaryLongitude,
                    userServiceType = fav.userServiceType
                )
            }
        }
        // Returns true whenever no insert threw, including for an empty list, which inserts
        // nothing.
        return true
    }

}
