package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.OjpJourneyItem
import com.pelvirex.nrservices.database.OjpJourneyLeg
import io.github.aakira.napier.Napier

/**
 * A journey and its legs are written, and removed, inside one transaction, so a saved journey
 * never lacks its legs.
 */
class OjpJourneyDbWrapperImpl(
    private val db: NRServicesDb
) : OjpJourneyDbWrapper {

    /**
     * Insert a journey item and its legs into the database
     *
     * @return the stored journey item
     */
    override fun insertOjpJourneyItem(
        ojpJourneyItem: OjpJourneyItem,
        ojpJourneyLegs: List<OjpJourneyLeg>
    ): OjpJourneyItem {
        return db.transactionWithResult {
            this.afterCommit { Napier.d(tag = TAG) { "Transaction complete: $ojpJourneyItem journeyItem inserted" } }
            this.afterRollback { Napier.d(tag = TAG) { "Rollback: No journeyItems were inserted" } }
            Napier.d(tag = TAG) { "insert journeyItem: $ojpJourneyItem" }
            db.ojpJourneyItemQueries.insert(
                ojpJourneyItem.id,
                ojpJourneyItem.originCrs,
                ojpJourneyItem.originName,
                ojpJourneyItem.destinationCrs,
                ojpJourneyItem.destinationName,
                ojpJourneyItem.departureTime,
                ojpJourneyItem.arrivalTime,
                ojpJourneyItem.totalDuration,
                ojpJourneyItem.plannedTime,
                ojpJourneyItem.timeOption
            )
            // Legs saved before for this journey are replaced by the ones given here.
            db.ojpJourneyLegQueries.deleteById(ojpJourneyItem.id)
            ojpJourneyLegs.forEach { insertOjpJourneyLeg(it) }
            db.ojpJourneyItemQueries.selectById(ojpJourneyItem.id).executeAsOne()
        }
    }

    private fun insertOjpJourneyLeg(ojpJourneyLeg: OjpJourneyLeg) {
        db.ojpJourneyLegQueries.insert(
            ojpJourneyLeg.id,
            ojpJourneyLeg.journeyRefId,
            ojpJourneyLeg.originCrs,
            ojpJourneyLeg.originName,
            ojpJourneyLeg.destinationCrs,
            ojpJourneyLeg.destinationName,
            ojpJourneyLeg.originPlatform,
            ojpJourneyLeg.destinationPlatform,
            ojpJourneyLeg.realTimeClassification,
            ojpJourneyLeg.trainOperatorName,
            ojpJourneyLeg.travelMode,
            ojpJourneyLeg.departureTime,
            ojpJourneyLeg.arrivalTime,
            ojpJourneyLeg.realTimeDepartureTime,
            ojpJourneyLeg.realTimeArrivalTime,
            ojpJourneyLeg.tripDuration,
            ojpJourneyLeg.tflInformation
        )
    }

    override fun getOjpJourneyItemByIdOrNull(id: Long): OjpJourneyItem? {
        return db.ojpJourneyItemQueries.selectById(id).executeAsOneOrNull()
    }

    /**
     * @return all saved journey items, newest id first
     */
    override fun getAllJourneyItems(): List<OjpJourneyItem> {
        return db.ojpJourneyItemQueries.selectAll().executeAsList()
    }

    override fun getOjpJourneyLegs(journeyRefId: Long): List<OjpJourneyLeg> {
        return db.ojpJourneyLegQueries.selectByJourneyRefId(journeyRefId).executeAsList()
    }

    /**
     * Remove a journey item and its legs from the database
     * @return true if the journey item existed and was removed
     */
    override fun removeOjpJourneyItem(id: Long): Boolean {
        val ojpJourneyItem = getOjpJourneyItemByIdOrNull(id)

        return if (ojpJourneyItem != null) {
            db.transaction {
                db.ojpJourneyLegQueries.deleteById(id)
                db.ojpJourneyItemQueries.deleteById(id)
            }
            true
        } else false
    }

    companion object {
        const val TAG = "OjpJourneyDbWrapperImpl"
    }
}
