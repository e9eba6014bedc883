// Stand-in for the rail-data server that the SDK calls (live departures and arrivals, service
// details, journey planner and its calling points): a small HTTP server on loopback that computes
// its answers from stubs/raildata/timetable.json and the stations of stubs/nrstations/stations.json.
package raildata

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.time.Duration.Companion.minutes

@Serializable
data class Station(val stationName: String, val crsCode: String, val latitude: Double, val longitude: Double)

@Serializable
data class Stations(val stations: List<Station>)

@Serializable
data class Call(val crs: String, val minutes: Int, val platform: String)

@Serializable
data class Route(
    val id: String, val operator: String, val operatorCode: String, val length: Int,
    val first: String, val last: String, val everyMinutes: Int,
    val lateEvery: Int, val lateMinutes: Int, val cancelEvery: Int,
    val calls: List<Call>,
)

@Serializable
data class Disruptions(val lateReason: String, val cancelReason: String)

@Serializable
data class Timetable(val disruptions: Disruptions, val routes: List<Route>)

/** One run of a route on one day, the [index]th of that day. */
class Run(val route: Route, val date: LocalDate, val index: Int, val start: LocalDateTime) {
    val cancelled = route.cancelEvery > 0 && index % route.cancelEvery == route.cancelEvery - 1
    val delay = if (route.lateEvery > 0 && index % route.lateEvery == route.lateEvery - 1) route.lateMinutes else 0
    fun at(i: Int): LocalDateTime = shift(start, route.calls[i].minutes)
    fun expected(i: Int): LocalDateTime = shift(at(i), delay)
    fun indexOf(crs: String) = route.calls.indexOfFirst { it.crs == crs }
    fun id(crs: String) = "${route.id}-${date.toString().replace("-", "")}-${hhmm(start).replace(":", "")}-$crs"
}

class RailDataServer(private val token: String, private val now: () -> Instant = { Clock.System.now() }) : AutoCloseable {

    private val json = Json { ignoreUnknownKeys = true }
    private val timetable = json.decodeFromString(Timetable.serializer(), resource("/raildata/timetable.json"))
    private val stations = json.decodeFromString(Stations.serializer(), resource("/nrstations/stations.json"))
        .stations.associateBy { it.crsCode }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Base URL to hand to the SDK through APIConfig. */
    val url: String get() = "http://localhost:${server.address.port}"

    fun start(): RailDataServer {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, body) = try {
            route(path, query)
        } catch (e: IllegalArgumentException) {
            400 to obj("error" to str(e.message))
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(path: List<String>, query: Map<String, String>): Pair<Int, JsonElement> {
        val live = path.firstOrNull() in setOf("departures", "arrivals", "service")
        if (live && query["accessToken"] != token) return 401 to obj("error" to str("invalid access token"))
        val nowLocal = now().toLocalDateTime(UK)
        val from = shift(nowLocal, query["timeOffset"]?.toInt() ?: 0)
        val expand = query["expand"] == "true"
        return when {
            path.size == 3 && path[0] == "departures" -> board(path[1], null, true, path[2].toInt(), from, expand)
            path.size == 5 && path[0] == "departures" && path[2] == "to" -> board(path[1], path[3], true, path[4].toInt(), from, expand)
            path.size == 3 && path[0] == "arrivals" -> board(path[1], null, false, path[2].toInt(), from, expand)
            path.size == 5 && path[0] == "arrivals" && path[2] == "from" -> board(path[1], path[3], false, path[4].toInt(), from, expand)
            path.size == 2 && path[0] == "service" -> serviceDetails(path[1])
            path.size == 7 && path[0] == "api" && path[1] == "planner" && path[2] == "points" ->
                callingPoints(path[3], path[4], LocalDateTime.parse(path[5]), LocalDateTime.parse(path[6]))
            path.size == 5 && path[0] == "api" && path[1] == "planner" -> plan(path[2], path[3], LocalDateTime.parse(path[4]), query)
            else -> 404 to obj("error" to str("not found"))
        }
    }

    // ---- live boards and service details ----

    private fun runs(around: LocalDate): List<Run> = (-1..1).flatMap { day ->
        val date = around.plus(DatePeriod(days = day))
        timetable.routes.flatMap { route ->
            val first = LocalTime.parse(route.first).toSecondOfDay() / 60
            val last = LocalTime.parse(route.last).toSecondOfDay() / 60
            (first..last step route.everyMinutes).mapIndexed { index, minute ->
                Run(route, date, index, shift(date.atTime(0, 0), minute))
            }
        }
    }

    private fun board(crs: String, filterCrs: String?, departures: Boolean, n: Int, from: LocalDateTime, expand: Boolean): Pair<Int, JsonElement> {
        val station = stations[crs] ?: return 404 to obj("error" to str("unknown station $crs"))
        val filter = filterCrs?.let { stations[it] ?: return 404 to obj("error" to str("unknown station $it")) }
        val services = runs(from.date).mapNotNull { run ->
            val i = run.indexOf(crs)
            val j = filterCrs?.let { run.indexOf(it) } ?: -1
            val calls = if (departures) i in 0 until run.route.calls.lastIndex && (filter == null || j > i)
            else i > 0 && (filter == null || j in 0 until i)
            // Boards give times as "HH:mm", so they reach no further than half a day ahead.
            if (calls && run.at(i) >= from && run.at(i) < shift(from, BOARD_WINDOW_MINUTES)) run to i else null
        }.sortedBy { (run, i) -> run.at(i) }.take(n)
        return 200 to obj(
            "trainServices" to JsonArray(services.map { (run, i) -> service(run, i, expand) }),
            "generatedAt" to str(now().toString()),
            "locationName" to str(station.stationName),
            "crs" to str(crs),
            "filtercrs" to str(filterCrs),
            "filterLocationName" to str(filter?.stationName),
            "filterType" to str(if (departures) "0" else "1"),
            "nrccMessages" to JsonNull,
            "platformAvailable" to JsonPrimitive(true),
            "areServicesAvailable" to JsonPrimitive(services.isNotEmpty()),
        )
    }

    private fun service(run: Run, i: Int, expand: Boolean): JsonObject {
        val id = run.id(run.route.calls[i].crs)
        return JsonObject(times(run, i) + mapOf(
            "previousCallingPoints" to if (expand) callingPointList(run, 0 until i) else JsonNull,
            "subsequentCallingPoints" to if (expand) callingPointList(run, i + 1..run.route.calls.lastIndex) else JsonNull,
            "formation" to if (expand) formation(run) else JsonNull,
            "origin" to JsonArray(listOf(location(run.route.calls.first().crs))),
            "destination" to JsonArray(listOf(location(run.route.calls.last().crs))),
            "rsid" to str("${run.route.operatorCode}${run.index}"),
            "serviceID" to str(id),
            "serviceIdGuid" to str(id),
            "serviceIdPercentEncoded" to str(id),
            "serviceIdUrlSafe" to str(id),
            "isCircularRoute" to JsonPrimitive(false),
            "filterLocationCancelled" to JsonPrimitive(run.cancelled),
            "adhocAlerts" to JsonNull,
        ))
    }

    private fun serviceDetails(id: String): Pair<Int, JsonElement> {
        val parts = id.split('-')
        val date = parts.getOrNull(1)?.takeIf { it.length == 8 }
            ?.let { LocalDate(it.take(4).toInt(), it.substring(4, 6).toInt(), it.takeLast(2).toInt()) }
        val run = if (parts.size == 4 && date != null) runs(date).firstOrNull { it.id(parts[3]) == id } else null
        val i = run?.indexOf(parts[3]) ?: -1
        if (run == null || i < 0) return 404 to obj("error" to str("unknown service $id"))
        return 200 to JsonObject(times(run, i) + mapOf(
            "previousCallingPoints" to callingPointList(run, 0 until i),
            "subsequentCallingPoints" to callingPointList(run, i + 1..run.route.calls.lastIndex),
            "formation" to formation(run),
            "generatedAt" to str(now().toString()),
            "locationName" to str(stations.getValue(parts[3]).stationName),
            "crs" to str(parts[3]),
            "rsid" to str("${run.route.operatorCode}${run.index}"),
            "overdueMessage" to JsonNull,
            "adhocAlerts" to JsonNull,
            "ata" to str(actual(run, i, arrival = true)),
            "atd" to str(actual(run, i, arrival = false)),
        ))
    }

    /** The scheduled and expected times, platform and status of [run] at its [i]th call. */
    private fun times(run: Run, i: Int): Map<String, JsonElement> {
        val last = run.route.calls.lastIndex
        return mapOf(
            "serviceType" to str("0"),
            "sta" to str(if (i > 0) hhmm(run.at(i)) else null),
            "eta" to str(if (i > 0) expectedText(run, i) else null),
            "std" to str(if (i < last) hhmm(run.at(i)) else null),
            "etd" to str(if (i < last) expectedText(run, i) else null),
            "platform" to str(run.route.calls[i].platform),
            "operator" to str(run.route.operator),
            "operatorCode" to str(run.route.operatorCode),
            "isCancelled" to JsonPrimitive(run.cancelled),
            "isReverseFormation" to JsonPrimitive(false),
            "length" to JsonPrimitive(run.route.length),
            "cancelReason" to str(if (run.cancelled) timetable.disruptions.cancelReason else null),
            "delayReason" to str(if (run.delay > 0) timetable.disruptions.lateReason else null),
            "detachFront" to JsonPrimitive(false),
        )
    }

    private fun expectedText(run: Run, i: Int) = when {
        run.cancelled -> "Cancelled"
        run.delay > 0 -> hhmm(run.expected(i))
        else -> "On time"
    }

    /** The time the run was seen at its [i]th call, once that time has passed. */
    private fun actual(run: Run, i: Int, arrival: Boolean): String? {
        val past = !run.cancelled && run.expected(i) <= now().toLocalDateTime(UK)
        val applies = if (arrival) i > 0 else i < run.route.calls.lastIndex
        return if (past && applies) (if (run.delay > 0) hhmm(run.expected(i)) else "On time") else null
    }

    private fun callingPointList(run: Run, range: IntRange) = JsonArray(listOf(obj(
        "callingPoint" to JsonArray(range.map { k ->
            val at = actual(run, k, arrival = k > 0)
            obj(
                "locationName" to str(stations.getValue(run.route.calls[k].crs).stationName),
                "crs" to str(run.route.calls[k].crs),
                "st" to str(hhmm(run.at(k))),
                "et" to str(if (at == null) expectedText(run, k) else null),
                "at" to str(at),
                "isCancelled" to JsonPrimitive(run.cancelled),
                "length" to JsonPrimitive(run.route.length),
                "detachFront" to JsonPrimitive(false),
                "adhocAlerts" to JsonNull,
            )
        }),
        "serviceType" to str("0"),
        "assocIsCancelled" to JsonPrimitive(false),
        "serviceChangeRequired" to JsonPrimitive(false),
    )))

    /** Coaches A, B, … with first class at the front, a toilet in every other coach, and loading that grows towards the middle of the day. */
    private fun formation(run: Run): JsonObject {
        val loads = (0 until run.route.length).map { k -> (run.start.hour * 4 + k * 7 + run.index * 3) % 100 }
        return obj(
            "avgLoading" to JsonPrimitive(loads.sum() / loads.size),
            "avgLoadingSpecified" to JsonPrimitive(true),
            "coaches" to JsonArray(loads.mapIndexed { k, load ->
                obj(
                    "coachClass" to str(if (k < 2) "First" else "Standard"),
                    "toilet" to if (k % 2 == 0) obj("status" to str("1"), "value" to str("Standard")) else JsonNull,
                    "loading" to JsonPrimitive(load),
                    "loadingSpecified" to JsonPrimitive(true),
                    "number" to str(('A' + k).toString()),
                )
            }),
        )
    }

    private fun location(crs: String) = obj(
        "locationName" to str(stations.getValue(crs).stationName), "crs" to str(crs),
        "via" to JsonNull, "futureChangeTo" to JsonNull, "assocIsCancelled" to JsonNull,
    )

    // ---- journey planner ----

    /** A ride on [run] from its [board]th to its [alight]th call. */
    class Leg(val run: Run, val board: Int, val alight: Int) {
        val departs get() = run.at(board)
        val arrives get() = run.at(alight)
        val stops get() = run.route.calls.subList(board, alight + 1).map { it.crs }
    }

    private fun plan(origin: String, destination: String, time: LocalDateTime, query: Map<String, String>): Pair<Int, JsonElement> {
        if (origin !in stations || destination !in stations) return 404 to obj("error" to str("unknown station"))
        val option = query["itemChoiceType"]?.toInt() ?: DEPART_AFTER
        val runs = runs(time.date)
        val legs = runs.flatMap { run ->
            run.route.calls.indices.flatMap { b -> (b + 1..run.route.calls.lastIndex).map { a -> Leg(run, b, a) } }
        }
        val direct = legs.filter { it.stops.first() == origin && it.stops.last() == destination }.map { listOf(it) }
        val changes = if (query["directTrains"] == "true") emptyList() else legs
            .filter { it.stops.first() == origin && it.stops.last() != destination }
            .mapNotNull { first ->
                legs.filter {
                    it.stops.first() == first.stops.last() && it.stops.last() == destination &&
                        it.run.route.id != first.run.route.id && it.departs >= shift(first.arrives, MIN_CHANGE_MINUTES) &&
                        it.departs <= shift(first.arrives, MAX_WAIT_MINUTES)
                }.minByOrNull { it.departs }?.let { listOf(first, it) }
            }
        val journeys = (direct + changes)
            .filter { j -> query["viaCrs"]?.let { via -> j.any { via in it.stops } } ?: true }
            .filter { j -> query["avoidCrs"]?.let { avoid -> j.none { avoid in it.stops } } ?: true }
            .sortedBy { it.size }
            .distinctBy { it.first().departs to it.last().arrives }
            .let { all ->
                // A journey goes when another leaves no earlier and arrives earlier, or as early with fewer changes.
                all.filter { j ->
                    all.none { k ->
                        k !== j && k.first().departs >= j.first().departs &&
                            (k.last().arrives < j.last().arrives || k.last().arrives == j.last().arrives && k.size < j.size)
                    }
                }
            }
            .sortedWith(compareBy({ it.first().departs }, { it.last().arrives }))
        val chosen = when (option) {
            ARRIVE_BY -> journeys.filter { it.last().arrives <= time }.takeLast(JOURNEYS)
            FIRST_SERVICE -> journeys.filter { it.first().departs.date == time.date }.take(JOURNEYS)
            LAST_SERVICE -> journeys.filter { it.first().departs.date == time.date }.takeLast(JOURNEYS)
            else -> journeys.filter { it.first().departs >= time }.take(JOURNEYS)
        }
        return 200 to obj(
            "generatedAt" to str(now().toString()),
            "plannedTime" to str(time.toString()),
            "originStation" to station(origin),
            "destinationStation" to station(destination),
            "itemChoiceType" to JsonPrimitive(option),
            "outwardJourneys" to JsonArray(chosen.mapIndexed { n, j -> journey(n, j) }),
            "inwardJourneys" to JsonNull,
            "response" to JsonPrimitive(0),
        )
    }

    private fun classification(runs: List<Run>) = when {
        runs.any { it.cancelled } -> "cancelled"
        runs.any { it.delay > 0 } -> "delayed"
        else -> "normal"
    }

    private fun timetableOf(first: Leg, last: Leg) = obj(
        "scheduled" to obj("arrival" to instant(last.arrives), "departure" to instant(first.departs)),
        "realtime" to obj(
            "arrival" to instant(last.run.expected(last.alight)), "arrivalSpecified" to JsonPrimitive(true),
            "departure" to instant(first.run.expected(first.board)), "departureSpecified" to JsonPrimitive(true),
        ),
    )

    private fun journey(n: Int, legs: List<Leg>) = obj(
        "id" to JsonPrimitive(n),
        "originStation" to station(legs.first().stops.first()),
        "destinationStation" to station(legs.last().stops.last()),
        "realTimeClassification" to str(classification(legs.map { it.run })),
        "journeyTimetable" to timetableOf(legs.first(), legs.last()),
        "ojpLegs" to JsonArray(legs.mapIndexed { k, leg ->
            obj(
                "id" to JsonPrimitive(k),
                "boardStation" to station(leg.stops.first()),
                "alightStation" to station(leg.stops.last()),
                "origins" to JsonArray(listOf(str(stations.getValue(leg.run.route.calls.first().crs).stationName))),
                "destinations" to JsonArray(listOf(str(stations.getValue(leg.run.route.calls.last().crs).stationName))),
                "originPlatform" to str(leg.run.route.calls[leg.board].platform),
                "destinationPlatform" to str(leg.run.route.calls[leg.alight].platform),
                "realTimeClassification" to str(classification(listOf(leg.run))),
                "travelMode" to str("train"),
                "operatorDetails" to obj("code" to str(leg.run.route.operatorCode), "name" to str(leg.run.route.operator)),
                "journeyTimetable" to timetableOf(leg, leg),
                "undergroundTravelInformation" to JsonNull,
            )
        }),
        "fare" to JsonNull,
        "serviceBulletins" to JsonNull,
    )

    private fun callingPoints(origin: String, destination: String, departure: LocalDateTime, arrival: LocalDateTime): Pair<Int, JsonElement> {
        val leg = runs(departure.date).firstNotNullOfOrNull { run ->
            val b = run.indexOf(origin)
            val a = run.indexOf(destination)
            if (b >= 0 && a > b && run.at(b) == departure && run.at(a) == arrival) Leg(run, b, a) else null
        } ?: return 404 to obj("error" to str("no service from $origin at $departure to $destination at $arrival"))
        val run = leg.run
        return 200 to obj(
            "generatedAt" to str(now().toString()),
            "originStation" to station(origin),
            "destinationStation" to station(destination),
            "ojpCpLegs" to JsonArray(listOf(obj(
                "id" to JsonPrimitive(0),
                "originStation" to station(origin),
                "destinationStation" to station(destination),
                "departureTime" to instant(leg.departs),
                "arrivalTime" to instant(leg.arrives),
                "searchStatus" to str("OK"),
                "ojpSingleCpLegs" to JsonArray((leg.board..leg.alight).map { k ->
                    obj(
                        "station" to station(run.route.calls[k].crs),
                        "board" to JsonPrimitive(k == leg.board),
                        "alight" to JsonPrimitive(k == leg.alight),
                        "platform" to str(run.route.calls[k].platform),
                        "arrivalTime" to if (k > leg.board) instant(run.at(k)) else JsonNull,
                        "departureTime" to if (k < leg.alight) instant(run.at(k)) else JsonNull,
                        "stationDelayOrCancelData" to obj(
                            "updatedArrivalTime" to if (run.delay > 0 && k > leg.board) instant(run.expected(k)) else JsonNull,
                            "updatedDepartureTime" to if (run.delay > 0 && k < leg.alight) instant(run.expected(k)) else JsonNull,
                            "isCancelled" to JsonPrimitive(run.cancelled),
                            "cancellationReason" to str(if (run.cancelled) timetable.disruptions.cancelReason else null),
                            "delayedReason" to str(if (run.delay > 0) timetable.disruptions.lateReason else null),
                        ),
                    )
                }),
            ))),
        )
    }

    private fun station(crs: String) = stations.getValue(crs).let {
        obj("stationName" to str(it.stationName), "crsCode" to str(it.crsCode),
            "latitude" to JsonPrimitive(it.latitude), "longitude" to JsonPrimitive(it.longitude))
    }

    private fun instant(time: LocalDateTime) = str(time.toInstant(UK).toString())

    companion object {
        private const val ARRIVE_BY = 0
        private const val DEPART_AFTER = 1
        private const val FIRST_SERVICE = 2
        private const val LAST_SERVICE = 3
        private const val JOURNEYS = 5
        private const val MIN_CHANGE_MINUTES = 5
        private const val BOARD_WINDOW_MINUTES = 12 * 60
        private const val MAX_WAIT_MINUTES = 90

        private fun resource(path: String) = RailDataServer::class.java.getResource(path)!!.readText()
        private fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(mapOf(*pairs))
        private fun str(value: String?): JsonElement = if (value == null) JsonNull else JsonPrimitive(value)
    }
}

private val UK = TimeZone.of("Europe/London")
private fun shift(time: LocalDateTime, minutes: Int) = (time.toInstant(UK) + minutes.minutes).toLocalDateTime(UK)
private fun hhmm(time: LocalDateTime) = "%02d:%02d".format(time.hour, time.minute)
